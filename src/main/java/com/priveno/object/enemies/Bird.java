/*
 * Flying enemy that, once first in view, flies left at a steady 2.5 m/s facing left, looping four
 * 100 ms frames. A hit finishes it like other enemies. It is also removed once it is a full width
 * past x = 0.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Bird flying left across the level (tiles 0-3; GameScene plays tiles 4-7 when it drops an egg).
 * started tells GameScene's egg timer that it is flying.
 */
public abstract class Bird extends EnemyBase {
    public boolean started = false;

    public Bird(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        setVelocity(2.5f);
    }

    @Override
    public void startMovement() {
        // Only this method sets started, so it stays false while the bird is still dormant off
        // screen.
        started = true;
        setFlippedHorizontal(true);
        body.setLinearVelocity(-velocity, 0);
        animate(new long[]{100, 100, 100, 100});
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Gone past the left end of the level
        if (!isDead() && getX() < -getWidth()) {
            setVisible(false);
            // If life is still above 0, FinishCollided() does not add this removal to
            // enemiesKilled.
            FinishCollided();
        }
    }
}
