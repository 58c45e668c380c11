// Stands in for AndEngine's LoopEntityModifier: replays a modifier a number of times (or forever), restarting it each round.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
    private static final int LOOP_CONTINUOUS = -1;

    private final IEntityModifier mModifier;
    private final int mLoopCount;
    private int mLoop;
    private boolean mStarted;

    public LoopEntityModifier(IEntityModifier pEntityModifier) {
        this(pEntityModifier, LOOP_CONTINUOUS, null);
    }

    /** Plays the modifier pLoopCount times; the listener hears the start of the first and the end of the last. */
    public LoopEntityModifier(IEntityModifier pEntityModifier, int pLoopCount, IEntityModifierListener pEntityModifierListener) {
        super(pEntityModifierListener);
        mModifier = pEntityModifier;
        mLoopCount = pLoopCount;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (mFinished) return 0;
        if (!mStarted) {
            mStarted = true;
            onModifierStarted(pItem);
        }
        float remaining = pSecondsElapsed;
        while (!mFinished) {
            float used = mModifier.onUpdate(remaining, pItem);
            remaining -= used;
            if (!mModifier.isFinished()) break;
            if (mLoopCount != LOOP_CONTINUOUS && ++mLoop >= mLoopCount) {
                mFinished = true;
                onModifierFinished(pItem);
            } else {
                mModifier.reset();
                if (remaining <= 0 || used <= 0) break;
            }
        }
        return pSecondsElapsed - remaining;
    }

    @Override
    public void reset() {
        mModifier.reset();
        mLoop = 0;
        mStarted = false;
        mFinished = false;
    }

    @Override
    public float getSecondsElapsed() {
        return mLoop * mModifier.getDuration() + mModifier.getSecondsElapsed();
    }

    @Override
    public float getDuration() {
        return mLoopCount == LOOP_CONTINUOUS ? -1 : mLoopCount * mModifier.getDuration();
    }
}
