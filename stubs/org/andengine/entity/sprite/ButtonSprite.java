// Stands in for AndEngine's ButtonSprite: tile 1 (where the region has one) while pressed, tile 0 once released or left.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
    private boolean mPressed;

    public ButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
    }

    public ButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // No click is reported and there is no disabled state, whereas AndEngine's ButtonSprite
        // calls its OnClickListener on an up after a press.
        if (pSceneTouchEvent.isActionDown()) {
            mPressed = true;
            setCurrentTileIndex(getTileCount() > 1 ? 1 : 0);
        } else if (pSceneTouchEvent.isActionCancel() || pSceneTouchEvent.isActionOutside()
                || pTouchAreaLocalX < 0 || pTouchAreaLocalX > mWidth || pTouchAreaLocalY < 0 || pTouchAreaLocalY > mHeight
                || pSceneTouchEvent.isActionUp() && mPressed) {
            mPressed = false;
            setCurrentTileIndex(0);
        }
        return true;
    }
}
