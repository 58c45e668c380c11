/*
 * Fire power-up sprite that animates at 120 ms a frame and slides up by its own height over 0.8 s
 * from the spawn y, then stays there until taken. The subclass's Collided() runs after every
 * update and calls collidedStart() to hide it.
 */
package com.priveno.object.bonus;

import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Fire power-up: rises out of its block and stays on top of it. Collided() (written by GameScene)
 * runs on every update.
 */
public abstract class BoomShoot extends AnimatedSprite {

    public BoomShoot(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        animate(120);
        registerEntityModifier(new MoveYModifier(0.8f, pY, pY + getHeight()));
    }

    public abstract void Collided();

    /** Taken: hides it. */
    public void collidedStart() {
        // Stops the rise if it is taken part-way, so no modifier keeps moving the hidden sprite.
        clearEntityModifiers();
        stopAnimation();
        setVisible(false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        Collided();
    }
}
