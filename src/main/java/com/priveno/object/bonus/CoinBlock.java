/*
 * Short-lived coin effect driven only by its constructor. It rises 64 pixels in 0.25 s, then drops
 * back 40 in 0.2 s, and a timer then stops the animation and hides it.
 */
package com.priveno.object.bonus;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Coin popping out of a hit block: spins up and falls back a little, then disappears (the coin
 * is counted by GameScene at the hit).
 */
public class CoinBlock extends AnimatedSprite {

    public CoinBlock(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        animate(50);
        // Ends 24 pixels above the start: 64 up, then 40 down.
        registerEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(0.25f, pY, pY + 64),
                new MoveYModifier(0.2f, pY + 64, pY + 24)));
        // 0.45 s is the two moves together (0.25 + 0.2), so the coin vanishes just as the drop
        // ends.
        registerUpdateHandler(new TimerHandler(0.45f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                stopAnimation();
                setVisible(false);
            }
        }));
    }
}
