// Stands in for AndEngine's TouchEvent: a touch with its action and position (scene or camera coordinates).
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
    public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;

    private float mX;
    private float mY;
    private final int mAction;
    private final int mPointerID;

    public TouchEvent(float pX, float pY, int pAction, int pPointerID) {
        mX = pX;
        mY = pY;
        mAction = pAction;
        mPointerID = pPointerID;
    }

    /** A single-pointer touch at (pX, pY), in scene coordinates when fed to {@code Engine.onTouchScene}. */
    public static TouchEvent obtain(float pX, float pY, int pAction) {
        // Always a new object with pointer id 0; AndEngine's obtain takes a pooled instance and
        // also needs the pointer id and the MotionEvent.
        return new TouchEvent(pX, pY, pAction, 0);
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public void offset(float pDeltaX, float pDeltaY) {
        mX += pDeltaX;
        mY += pDeltaY;
    }

    public int getAction() { return mAction; }

    public int getPointerID() { return mPointerID; }

    public boolean isActionDown() { return mAction == ACTION_DOWN; }

    public boolean isActionUp() { return mAction == ACTION_UP; }

    public boolean isActionMove() { return mAction == ACTION_MOVE; }

    public boolean isActionCancel() { return mAction == ACTION_CANCEL; }

    public boolean isActionOutside() { return mAction == ACTION_OUTSIDE; }
}
