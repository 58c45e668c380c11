// Stands in for AndEngine's CameraScene: a scene laid out in camera coordinates (origin at the view's bottom left).
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene {
    protected Camera mCamera;

    public CameraScene(Camera pCamera) {
        mCamera = pCamera;
    }

    public void setCamera(Camera pCamera) { mCamera = pCamera; }

    /** Takes a touch in scene coordinates and handles it in camera coordinates. */
    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        if (mCamera == null) return false;
        float dx = mCamera.getXMin(), dy = mCamera.getYMin();
        pSceneTouchEvent.offset(-dx, -dy);
        try {
            return super.onSceneTouchEvent(pSceneTouchEvent);
        } finally {
            pSceneTouchEvent.offset(dx, dy);
        }
    }
}
