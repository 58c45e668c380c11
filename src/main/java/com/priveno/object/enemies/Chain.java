/*
 * Rotating hazard sprite with no physics. A looping modifier turns it a full circle every 4 s,
 * with the sign chosen by clockwise, and the subclass's collided() runs after each update.
 */
package com.priveno.object.enemies;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Spiked chain turning round its centre, clockwise or the other way. It has no body: collided()
 * (written by GameScene) runs on every update and tests the player itself.
 */
public abstract class Chain extends Sprite {

    public Chain(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, BoundCamera boundCamera, boolean clockwise) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        // RotationByModifier adds to the current angle, so each loop carries on from where the
        // last one ended instead of snapping back.
        registerEntityModifier(new LoopEntityModifier(new RotationByModifier(4f, clockwise ? 360 : -360)));
    }

    public abstract void collided();

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        collided();
    }
}
