// Stands in for AndEngine's MenuScene: a camera scene of menu items; a touch selects an item, its release clicks it.
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.input.touch.TouchEvent;

import java.util.ArrayList;

public class MenuScene extends CameraScene {
    private final ArrayList<IMenuItem> mMenuItems = new ArrayList<>();
    private IOnMenuItemClickListener mOnMenuItemClickListener;
    private IMenuItem mSelectedMenuItem;

    public MenuScene(Camera pCamera) {
        super(pCamera);
    }

    public void addMenuItem(IMenuItem pMenuItem) {
        mMenuItems.add(pMenuItem);
        attachChild(pMenuItem);
        registerTouchArea(pMenuItem);
    }

    public void setOnMenuItemClickListener(IOnMenuItemClickListener pOnMenuItemClickListener) {
        mOnMenuItemClickListener = pOnMenuItemClickListener;
    }

    /** Lays the items out in a column, top to bottom in the order added, centred in the camera's view. */
    public void buildAnimations() {
        float total = 0;
        for (IMenuItem item : mMenuItems) total += item.getHeight() * item.getScaleY();
        float top = mCamera.getHeight() / 2 + total / 2;
        for (IMenuItem item : mMenuItems) {
            float height = item.getHeight() * item.getScaleY();
            item.setPosition(mCamera.getWidth() / 2, top - height / 2);
            top -= height;
        }
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        boolean handled = super.onSceneTouchEvent(pSceneTouchEvent);
        if (!handled) selectMenuItem(null);
        return handled;
    }

    @Override
    protected boolean onAreaTouchEvent(TouchEvent pSceneTouchEvent, float pX, float pY, ITouchArea pTouchArea) {
        if (!(pTouchArea instanceof IMenuItem)) return super.onAreaTouchEvent(pSceneTouchEvent, pX, pY, pTouchArea);
        IMenuItem item = (IMenuItem) pTouchArea;
        if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
            selectMenuItem(item);
            return true;
        }
        selectMenuItem(null);
        if (pSceneTouchEvent.isActionUp() && mOnMenuItemClickListener != null) {
            float[] local = item.convertSceneCoordinatesToLocalCoordinates(pX, pY);
            return mOnMenuItemClickListener.onMenuItemClicked(this, item, local[0], local[1]);
        }
        return pSceneTouchEvent.isActionCancel() || pSceneTouchEvent.isActionOutside();
    }

    private void selectMenuItem(IMenuItem pMenuItem) {
        if (mSelectedMenuItem == pMenuItem) return;
        if (mSelectedMenuItem != null) mSelectedMenuItem.onUnselected();
        mSelectedMenuItem = pMenuItem;
        if (pMenuItem != null) pMenuItem.onSelected();
    }

    public interface IOnMenuItemClickListener {
        boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
    }
}
