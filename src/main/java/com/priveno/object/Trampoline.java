/*
 * Trampoline sprite that runs a two-stage bounce. start() shows the pressed tile, and 0.1 s later
 * it shows the stretched tile, plays a second sound and launches the player upward. 0.2 s after
 * that it returns to rest and clears isAnimating. Both timers are registered on the sprite itself,
 * so they only advance while the sprite is updated. The subclass's Collided() runs after every
 * managed update and decides when start() is called.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Trampoline (tiles: rest, pressed, stretched). GameScene gives it its body and, from Collided()
 * (run on every update), calls start() when the player lands on it.
 */
public abstract class Trampoline extends AnimatedSprite {
    /**
     * Vertical speed in Box2D units (m/s) that replaces the player's y velocity at launch,
     * whatever it was; the player's x velocity is kept as it is.
     */
    private static final float LAUNCH_SPEED = 30;
    public Body body;
    /** Set while a bounce is under way. */
    protected boolean isAnimating = false;

    public Trampoline(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
    }

    public abstract void Collided();

    /** Presses down, then throws the player high up. */
    public void start(final Player player) {
        final BinoResourcesManager resources = BinoResourcesManager.getInstance();
        if (resources.trampoline_sound != null) resources.trampoline_sound.play();
        // Tile 1 is the pressed frame. The launch waits for the 0.1 s timer so the press is seen
        // first.
        setCurrentTileIndex(1);
        registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                setCurrentTileIndex(2);
                if (resources.trampoline_jump_sound != null) resources.trampoline_jump_sound.play();
                // The player's body must exist by now, since it is read twice here.
                player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, LAUNCH_SPEED);
                registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        // Back to the rest tile 0.3 s after start() (0.1 + 0.2). This is the only
                        // place that clears isAnimating.
                        setCurrentTileIndex(0);
                        isAnimating = false;
                    }
                }));
            }
        }));
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        // The super call runs first so timers and animation have advanced before the collision
        // test sees the sprite.
        super.onManagedUpdate(pSecondsElapsed);
        Collided();
    }
}
