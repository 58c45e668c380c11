/*
 * Hazard with no body that loops forever: it rises JUMP_HEIGHT over 0.9 s, falls back over 0.9 s
 * and rests 1.2 s, a 3 s cycle. Each frame it sets its rotation from its direction of travel and
 * then calls the abstract Collided(), so the subclass runs the player hit test on every update.
 */
package com.priveno.object.enemies;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Ball that jumps up out of the lava and drops back, over and over. It has no body: Collided()
 * (written by GameScene) runs on every update and tests the player itself.
 */
public abstract class Fireball extends AnimatedSprite {
    private static final float JUMP_HEIGHT = 250;
    /**
     * The y of the previous frame, used to tell rising from falling.
     */
    private float lastY;

    public Fireball(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        lastY = pY;
        animate(100);
        // Both moves are built from the spawn y, so every loop returns exactly to the starting
        // point.
        registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(0.9f, pY, pY + JUMP_HEIGHT),
                new MoveYModifier(0.9f, pY + JUMP_HEIGHT, pY),
                new DelayModifier(1.2f))));
    }

    public abstract void Collided();

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Head first on the way down
        setRotation(getY() < lastY ? 180 : 0);
        // Stored after the comparison, so the next frame is compared against this one.
        lastY = getY();
        Collided();
    }
}
