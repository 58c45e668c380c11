// Stands in for AndEngine's TimerHandler: calls back once after a delay, or every period when auto-reset.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private float mTimerSecondsElapsed;
    private boolean mTimerCallbackTriggered;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;

    public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(float pTimerSeconds, boolean pAutoReset, ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mAutoReset = pAutoReset;
        mTimerCallback = pTimerCallback;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (mTimerCallbackTriggered && !mAutoReset) return;
        mTimerSecondsElapsed += pSecondsElapsed;
        // A zero period calls back once per tick in this stub, unlike AndEngine, whose auto-reset
        // loop would never end for a zero period.
        if (mAutoReset) {
            // One call per period that has passed (a zero period calls once per tick).
            do {
                if (mTimerSecondsElapsed < mTimerSeconds) return;
                mTimerSecondsElapsed -= mTimerSeconds;
                mTimerCallbackTriggered = true;
                mTimerCallback.onTimePassed(this);
            } while (mTimerSeconds > 0);
        } else if (mTimerSecondsElapsed >= mTimerSeconds) {
            mTimerCallbackTriggered = true;
            mTimerCallback.onTimePassed(this);
        }
    }

    @Override
    public void reset() {
        mTimerCallbackTriggered = false;
        mTimerSecondsElapsed = 0;
    }
}
