// Stands in for AndEngine's BoundCamera: a camera whose centre is kept inside bounds when enabled.
package org.andengine.engine.camera;

public class BoundCamera extends Camera {
    private boolean mBoundsEnabled;
    private float mBoundsXMin;
    private float mBoundsXMax;
    private float mBoundsYMin;
    private float mBoundsYMax;

    public BoundCamera(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY, pWidth, pHeight);
    }

    public void setBounds(float pBoundsXMin, float pBoundsYMin, float pBoundsXMax, float pBoundsYMax) {
        mBoundsXMin = pBoundsXMin;
        mBoundsYMin = pBoundsYMin;
        mBoundsXMax = pBoundsXMax;
        mBoundsYMax = pBoundsYMax;
        ensureInBounds();
    }

    public void setBoundsEnabled(boolean pBoundsEnabled) {
        mBoundsEnabled = pBoundsEnabled;
        ensureInBounds();
    }

    public float getBoundsXMin() { return mBoundsXMin; }

    public float getBoundsXMax() { return mBoundsXMax; }

    public float getBoundsYMax() { return mBoundsYMax; }

    public float getBoundsWidth() { return mBoundsXMax - mBoundsXMin; }

    @Override
    public void setCenter(float pCenterX, float pCenterY) {
        super.setCenter(pCenterX, pCenterY);
        ensureInBounds();
    }

    /** Shifts the view inside the bounds; a view wider (higher) than the bounds is centred on them. */
    private void ensureInBounds() {
        if (!mBoundsEnabled) return;
        float cx = clamp(getCenterX(), mBoundsXMin, mBoundsXMax, getWidth());
        float cy = clamp(getCenterY(), mBoundsYMin, mBoundsYMax, getHeight());
        super.setCenter(cx, cy);
    }

    private static float clamp(float pCenter, float pMin, float pMax, float pSize) {
        if (pMax - pMin < pSize) return (pMin + pMax) / 2;
        return Math.max(pMin + pSize / 2, Math.min(pMax - pSize / 2, pCenter));
    }
}
