// Stands in for AndEngine's Scene: root entity with child scenes (modal flags), touch areas and touch dispatch.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class Scene extends Entity {
    private Scene mParentScene;
    private Scene mChildScene;
    private boolean mChildSceneModalUpdate;
    private boolean mChildSceneModalTouch;
    private boolean mTouchAreaBindingOnActionDownEnabled;
    private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<>();
    private final HashMap<Integer, ITouchArea> mBoundTouchAreas = new HashMap<>();

    // ---- child scenes ----

    public Scene getChildScene() { return mChildScene; }

    public void setChildScene(Scene pChildScene) {
        setChildScene(pChildScene, false, false, false);
    }

    /** Modal draw only matters to drawing. Modal update: this scene stops updating while the child is set; modal touch: touches the child leaves unhandled stop there. */
    public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
        pChildScene.mParentScene = this;
        mChildScene = pChildScene;
        mChildSceneModalUpdate = pModalUpdate;
        mChildSceneModalTouch = pModalTouch;
    }

    public void clearChildScene() {
        mChildScene = null;
    }

    /** Closes this scene's own child, then takes this scene off its parent scene. */
    public void back() {
        clearChildScene();
        if (mParentScene != null) {
            mParentScene.clearChildScene();
            mParentScene = null;
        }
    }

    /** The background is drawing's; nothing is drawn. */
    public void setBackgroundEnabled(boolean pEnabled) { }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        Scene child = mChildScene;
        if (child == null || !mChildSceneModalUpdate) super.onManagedUpdate(pSecondsElapsed);
        if (child != null) child.onUpdate(pSecondsElapsed);
    }

    // ---- touch ----

    public void registerTouchArea(ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }

    public boolean unregisterTouchArea(ITouchArea pTouchArea) {
        mBoundTouchAreas.values().remove(pTouchArea);
        return mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        mTouchAreas.clear();
        mBoundTouchAreas.clear();
    }

    /** When on, the area that took an ACTION_DOWN also gets the moves and the up of that pointer, wherever they land. */
    public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) {
        mTouchAreaBindingOnActionDownEnabled = pEnabled;
        if (!pEnabled) mBoundTouchAreas.clear();
    }

    /**
     * A touch in this scene's coordinates: the child scene gets it first; then the area bound by an earlier down,
     * then the touch areas under the point in the order they were registered, until one handles it.
     */
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        if (mChildScene != null) {
            if (mChildScene.onSceneTouchEvent(pSceneTouchEvent)) return true;
            if (mChildSceneModalTouch) return false;
        }
        float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
        if (mTouchAreaBindingOnActionDownEnabled && !pSceneTouchEvent.isActionDown()) {
            ITouchArea bound = mBoundTouchAreas.get(pSceneTouchEvent.getPointerID());
            if (bound != null) {
                if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
                    mBoundTouchAreas.remove(pSceneTouchEvent.getPointerID());
                }
                if (onAreaTouchEvent(pSceneTouchEvent, x, y, bound)) return true;
            }
        }
        for (ITouchArea area : new ArrayList<>(mTouchAreas)) {
            if (mTouchAreas.contains(area) && area.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
                if (mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown()) {
                    mBoundTouchAreas.put(pSceneTouchEvent.getPointerID(), area);
                }
                return true;
            }
        }
        // Unhandled touches end here, whereas AndEngine's Scene would next hand them to its
        // IOnSceneTouchListener, and this stub has no way to set one.
        return false;
    }

    protected boolean onAreaTouchEvent(TouchEvent pSceneTouchEvent, float pX, float pY, ITouchArea pTouchArea) {
        float[] local = pTouchArea.convertSceneCoordinatesToLocalCoordinates(pX, pY);
        return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
    }
}
