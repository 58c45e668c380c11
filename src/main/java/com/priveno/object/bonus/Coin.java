/*
 * Coin sprite that spins at 120 ms a frame and bobs forever between its spawn y and a point BOB
 * pixels away, 0.6 s each way. up picks whether the first leg goes up or down, so coins built with
 * alternating values move in opposite phase. The subclass's collided() runs after every update and
 * calls collidedStart() on pick-up. That swaps the bob for a 0.3 s fade and a 40-pixel rise, which
 * end in setVisible(false).
 */
package com.priveno.object.bonus;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * Map coin: spins and bobs (neighbouring coins bob in turn, by up). collided() (written by
 * GameScene) runs on every update; collidedStart() plays the pick-up and hides the coin.
 */
public abstract class Coin extends AnimatedSprite {
    private static final float BOB = 4;

    public Coin(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, boolean up) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        animate(120);
        // With pY 100, up gives 100 to 104 and back; otherwise the coin goes 100 to 96 and back.
        float other = up ? pY + BOB : pY - BOB;
        registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(0.6f, pY, other),
                new MoveYModifier(0.6f, other, pY))));
    }

    public abstract void collided();

    /** Rises and fades out, then hides. */
    public void collidedStart() {
        // The bobbing loop must go first, or its MoveYModifier would keep resetting y against the
        // pick-up rise.
        clearEntityModifiers();
        registerEntityModifier(new AlphaModifier(0.3f, 1, 0));
        // The fade and the rise both last 0.3 s, so the coin is fully transparent when this
        // listener hides it.
        registerEntityModifier(new MoveYModifier(0.3f, getY(), getY() + 40, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                setVisible(false);
            }
        }));
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        collided();
    }
}
