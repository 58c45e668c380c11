/*
 * Enemy that swings vertically. When first in view it climbs at 3 m/s, and timers reverse its
 * vertical speed after 0.75 s and then every 1.5 s. By speed alone, that carries it 2.25 m above
 * and below its spawn point (3 × 0.75), which is 72 pixels at 32 pixels per metre. A hit takes one
 * life and ends it.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Bird (map name "vbird") flying up and down over its spawn point; GameScene rebuilds it at
 * getOriginalPosition() after the player respawns.
 */
public abstract class BirdVertical extends EnemyBase {
    private final Vector2 originalPosition;
    /**
     * Sign of the current vertical speed: 1 up, -1 down.
     */
    private int climb = 1;

    public BirdVertical(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        // Built from the constructor's pX and pY and never changed afterwards.
        originalPosition = new Vector2(pX, pY);
        setVelocity(3f);
    }

    /** Spawn position in pixels. */
    public Vector2 getOriginalPosition() {
        return originalPosition;
    }

    @Override
    public void startMovement() {
        animate(100);
        body.setLinearVelocity(0, velocity);
        // Half a period up, then full periods down and up: it swings about the spawn point.
        registerUpdateHandler(new TimerHandler(0.75f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                turn();
                // The repeating timer keeps firing after death. turn() returns early then, so a
                // dead bird's knock-off body is not steered.
                registerUpdateHandler(new TimerHandler(1.5f, true, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        turn();
                    }
                }));
            }
        }));
    }

    private void turn() {
        // Without this test, a flip would overwrite the velocity EnemyBase gave the knocked-off
        // body.
        if (isDead()) return;
        climb = -climb;
        body.setLinearVelocity(0, climb * velocity);
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }
}
