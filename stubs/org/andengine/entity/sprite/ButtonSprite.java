// Stands in for AndEngine's ButtonSprite: tile 0/1/2 for normal/pressed/disabled, a click on release inside.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
    private boolean mEnabled = true;
    private State mState = State.NORMAL;
    private OnClickListener mOnClickListener;

    public ButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
    }

    public ButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public boolean isEnabled() { return mEnabled; }

    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
        changeState(pEnabled ? State.NORMAL : State.DISABLED);
    }

    public void setOnClickListener(OnClickListener pOnClickListener) { mOnClickListener = pOnClickListener; }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (!mEnabled) {
            changeState(State.DISABLED);
        } else if (pSceneTouchEvent.isActionDown()) {
            changeState(State.PRESSED);
        } else if (pSceneTouchEvent.isActionCancel() || pSceneTouchEvent.isActionOutside()
                || pTouchAreaLocalX < 0 || pTouchAreaLocalX > mWidth || pTouchAreaLocalY < 0 || pTouchAreaLocalY > mHeight) {
            changeState(State.NORMAL);
        } else if (pSceneTouchEvent.isActionUp() && mState == State.PRESSED) {
            changeState(State.NORMAL);
            if (mOnClickListener != null) mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        return true;
    }

    /** Shows the state's tile where the region has one, else tile 0. */
    private void changeState(State pState) {
        mState = pState;
        setCurrentTileIndex(pState.ordinal() < getTileCount() ? pState.ordinal() : 0);
    }

    public enum State {
        NORMAL, PRESSED, DISABLED
    }

    public interface OnClickListener {
        void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }
}
