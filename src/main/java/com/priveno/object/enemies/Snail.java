/*
 * Shell enemy run as a state machine in ManageCollision(). It goes from walking to a shell
 * (stopped, last tile, one life taken) to sliding at SLIDE_SPEED with the slide filter, then stops
 * again with the walk filter restored; later hits alternate between sliding and stopped. A bullet
 * kill (isKilledByBullet nonzero) skips these states. onManagedUpdate walks only while velocity is
 * nonzero and plays the bounce sound when a slide reverses.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;

import java.util.Arrays;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Walker with a shell (the last tile). A stomp shuts it in its shell; a kick or another stomp
 * sends the shell sliding away from the player with the sliding filter (maskBits, categoryBits),
 * knocking off the enemies it meets; a stomp on a sliding shell stops it.
 */
public abstract class Snail extends EnemyBase {
    private static final float SLIDE_SPEED = 12f;
    private final short slideMaskBits, slideCategoryBits;
    /**
     * Read from the first fixture at construction so that a stopped shell can return to its
     * original filter.
     */
    private final short walkMaskBits, walkCategoryBits;
    private boolean shell = false;

    public Snail(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, short maskBits, short categoryBits, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        slideMaskBits = maskBits;
        slideCategoryBits = categoryBits;
        Filter filter = body.getFixtureList().get(0).getFilterData();
        walkMaskBits = filter.maskBits;
        walkCategoryBits = filter.categoryBits;
        canSlide = true;
        setVelocity(1.2f);
    }

    @Override
    public void startMovement() {
        body.setLinearVelocity(-velocity, 0);
        // Walk frames leave out the last tile, which is kept for the shell: with 5 tiles, 4
        // durations cover tiles 0-3.
        long[] durations = new long[getTileCount() - 1];
        Arrays.fill(durations, 150);
        animate(durations, 0, getTileCount() - 2, true);
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        if (isKilledByBullet != 0) {
            decreaseLife(life);
            // A bullet kill takes all remaining life whatever state the snail is in.
            FinishCollidedFromDestroyableBlock(isKilledByBullet);
        } else if (!shell) {
            shell = true;
            decreaseLife(1);
            // Stops on the last tile, the shell picture.
            stopAnimation(getTileCount() - 1);
            // Zero velocity also makes onManagedUpdate skip walk(), so the shell stays where it
            // is.
            setVelocity(0);
            body.setLinearVelocity(0, body.getLinearVelocity().y);
        } else if (!isSliding) {
            isSliding = true;
            // It slides opposite slideDirection: slideDirection 1 gives direction -1 and an x
            // speed of -12.
            direction = -slideDirection;
            setVelocity(SLIDE_SPEED);
            setFilter(slideMaskBits, slideCategoryBits);
            // Only x changes; the current y speed is kept so gravity still acts.
            body.setLinearVelocity(direction * SLIDE_SPEED, body.getLinearVelocity().y);
            if (BinoResourcesManager.getInstance().sliding_bounce_sound != null)
                BinoResourcesManager.getInstance().sliding_bounce_sound.play();
        } else {
            isSliding = false;
            setVelocity(0);
            body.setLinearVelocity(0, body.getLinearVelocity().y);
            // Back to the walking filter, so the stopped shell collides as it did before the
            // slide.
            setFilter(walkMaskBits, walkCategoryBits);
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Velocity 0 covers both the fresh shell and a stopped slide.
        if (isDead() || !isStarted() || velocity == 0) return;
        int oldDirection = direction;
        walk();
        // oldDirection is read before walk(), so the sound plays only when walk() reverses a
        // sliding shell.
        if (isSliding && oldDirection != direction && BinoResourcesManager.getInstance().sliding_bounce_sound != null)
            BinoResourcesManager.getInstance().sliding_bounce_sound.play();
    }
}
