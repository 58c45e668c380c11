// Stands in for AndEngine's Camera: the visible rectangle of the scene, its HUD and a chased entity.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;

/**
 * Unlike AndEngine's Camera, this stub keeps no rotation and no surface size. It holds only the
 * four edges of the visible rectangle, the HUD and the chased entity.
 */
public class Camera {
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;
    private HUD mHUD;
    private IEntity mChaseEntity;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mXMin = pX;
        mXMax = pX + pWidth;
        mYMin = pY;
        mYMax = pY + pHeight;
    }

    public float getXMin() { return mXMin; }

    public float getXMax() { return mXMax; }

    public float getYMin() { return mYMin; }

    public float getYMax() { return mYMax; }

    public float getWidth() { return mXMax - mXMin; }

    public float getHeight() { return mYMax - mYMin; }

    public float getCenterX() { return (mXMin + mXMax) / 2; }

    public float getCenterY() { return (mYMin + mYMax) / 2; }

    public void setCenter(float pCenterX, float pCenterY) {
        float dx = pCenterX - getCenterX(), dy = pCenterY - getCenterY();
        mXMin += dx;
        mXMax += dx;
        mYMin += dy;
        mYMax += dy;
    }

    public HUD getHUD() { return mHUD; }

    public void setHUD(HUD pHUD) {
        mHUD = pHUD;
        if (pHUD != null) pHUD.setCamera(this);
    }

    public boolean hasHUD() { return mHUD != null; }

    public IEntity getChaseEntity() { return mChaseEntity; }

    public void setChaseEntity(IEntity pChaseEntity) { mChaseEntity = pChaseEntity; }

    /** Ticks the HUD and centres on the chased entity. */
    public void onUpdate(float pSecondsElapsed) {
        if (mHUD != null) mHUD.onUpdate(pSecondsElapsed);
        if (mChaseEntity != null) {
            float[] c = mChaseEntity.convertLocalCoordinatesToSceneCoordinates(mChaseEntity.getWidth() / 2, mChaseEntity.getHeight() / 2);
            setCenter(c[0], c[1]);
        }
    }
}
