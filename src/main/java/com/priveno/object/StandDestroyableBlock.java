/*
 * Stepping on the block starts one repeating timer. Each tick shows the next crack tile, and after
 * the last one the block is hidden, its body is switched off and GameScene is told to remove it
 * from the line bodies. The crumbling flag keeps repeated calls from starting more timers.
 * restore() cancels the timer and resets the block to tile 0 with an active body.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.scene.GameScene;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Block that crumbles once stood on: it cracks (tiles 1, 2) and then falls away, taking its part
 * of the line body with it. restore() puts it back after the player respawns.
 */
public abstract class StandDestroyableBlock extends BlockBase {
    private static final float CRACK_TIME = 0.3f;
    private boolean crumbling = false;

    public StandDestroyableBlock(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, physicsWorld, fixtureDef);
    }

    /** Called on every update the player stands on it; starts crumbling the first time. */
    public void afterCollision(final GameScene scene) {
        // Without this guard, the call on every update while the player stands here would register
        // a new timer each frame.
        if (crumbling) return;
        crumbling = true;
        registerUpdateHandler(new TimerHandler(CRACK_TIME, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // With 3 tiles the block shows tile 1 at 0.3 s and tile 2 at 0.6 s, then falls at
                // 0.9 s.
                if (getCurrentTileIndex() < getTileCount() - 1) {
                    setCurrentTileIndex(getCurrentTileIndex() + 1);
                    return;
                }
                // Unregistered, so the block falls only once.
                unregisterUpdateHandler(pTimerHandler);
                setVisible(false);
                body.setActive(false);
                // This runs after the block's body is switched off, before GameScene changes the
                // line bodies.
                scene.editLineBodies(StandDestroyableBlock.this, false);
            }
        }));
    }

    /** Whole again, if it had started crumbling. */
    public void restore() {
        if (!crumbling) return;
        crumbling = false;
        // This clears every update handler on the block, so a pending crumble timer and a bump's
        // snap-back timer both stop.
        clearUpdateHandlers();
        setCurrentTileIndex(0);
        setVisible(true);
        body.setActive(true);
    }
}
