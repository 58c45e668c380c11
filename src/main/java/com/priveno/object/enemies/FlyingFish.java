/*
 * Fish enemy that rests as a kinematic body at its start height and every PAUSE seconds leaps: it
 * takes the leap filter, turns dynamic with velocity (-2, 18) and falls under gravity. When it is
 * moving down and below startY, it is snapped back to startY, made kinematic and stopped, and the
 * wait starts again. Leaps begin only after startMovement() or setStarted(). CollidedBullet() is
 * called on each update before the started check, so bullet tests run even before start.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Fish (map name "ffish") leaping out of the water in arcs: for a leap its body turns dynamic
 * with the filter (maskBits, categoryBits), which passes through the terrain, and falls under
 * gravity back to where it started. CollidedBullet() runs on every update next to collided().
 */
public abstract class FlyingFish extends EnemyBase {
    private static final float PAUSE = 1.2f;
    private final short leapMaskBits, leapCategoryBits;
    private final float startY;
    private boolean started = false;
    private boolean leaping = false;
    /**
     * Seconds spent in the water since the last return, compared against PAUSE.
     */
    private float wait = 0;

    public FlyingFish(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, short maskBits, short categoryBits) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        leapMaskBits = maskBits;
        leapCategoryBits = categoryBits;
        startY = pY;
    }

    /**
     * Empty hook that subclasses override to test bullets on each update.
     */
    public void CollidedBullet() {
    }

    /** Lets the fish start leaping now. */
    public void setStarted() {
        started = true;
    }

    @Override
    public void startMovement() {
        started = true;
        animate(120);
    }

    private void leap() {
        leaping = true;
        setFilter(leapMaskBits, leapCategoryBits);
        body.setType(BodyDef.BodyType.DynamicBody);
        // A small leftward drift with a strong upward push; gravity alone brings it back down.
        body.setLinearVelocity(-2f, 18f);
        // The leap sound plays only while the fish is inside the camera view.
        if (!isCulled(getBoundCamera()) && BinoResourcesManager.getInstance().flying_fish_sound != null)
            BinoResourcesManager.getInstance().flying_fish_sound.play();
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (isDead()) return;
        CollidedBullet();
        // Checked again because CollidedBullet() may have killed the fish.
        if (isDead() || !started) return;
        if (leaping) {
            // Back down in the water: wait there for the next leap
            if (body.getLinearVelocity().y < 0 && getY() < startY) {
                leaping = false;
                body.setType(BodyDef.BodyType.KinematicBody);
                body.setLinearVelocity(0, 0);
                // startY / 32 turns the pixel height into physics units at 32 pixels per metre,
                // and the rotation is reset to 0.
                body.setTransform(body.getPosition().x, startY / 32f, 0);
                wait = 0;
            }
        } else if ((wait += pSecondsElapsed) > PAUSE) {
            leap();
        }
    }
}
