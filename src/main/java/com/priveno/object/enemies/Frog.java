/*
 * Jumping enemy driven by a 2 s repeating timer registered in startMovement(). On each tick, if
 * the frog is alive and not moving vertically, it turns toward the player, launches with velocity
 * (±3, 14) and plays jump tiles 1-4 once. On each update, once that animation has ended and
 * vertical speed is near zero, it zeroes its velocity and shows the sitting tile, so it does not
 * keep sliding after landing.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Jumper: every two seconds, when sitting, it leaps toward the player (tile 0 sits, tiles 1-4
 * jump). Its sliding filter lets it jump over the enemy obstacles.
 */
public abstract class Frog extends EnemyBase {
    private final GameScene scene;

    public Frog(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, GameScene scene) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        this.scene = scene;
    }

    @Override
    public void startMovement() {
        registerUpdateHandler(new TimerHandler(2f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // A vertical speed above 0.1 means it is still in the air; the tick is skipped,
                // not saved for later.
                if (isDead() || Math.abs(body.getLinearVelocity().y) > 0.1f) return;
                // It jumps right only when the player is strictly to its right; a missing player
                // or an equal x sends it left.
                int side = scene.player != null && scene.player.getX() > getX() ? 1 : -1;
                setFlippedHorizontal(side < 0);
                body.setLinearVelocity(side * 3f, 14f);
                // Four 100 ms frames with no loop, so the jump animation ends after 0.4 s and the
                // sitting check can then pass.
                animate(new long[]{100, 100, 100, 100}, 1, 4, false);
            }
        }));
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Landed: sit still
        if (!isDead() && isStarted() && Math.abs(body.getLinearVelocity().y) < 0.1f && !isAnimationRunning()) {
            body.setLinearVelocity(0, 0);
            setCurrentTileIndex(0);
        }
    }
}
