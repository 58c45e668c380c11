// Stands in for AndEngine's duration-based entity modifiers: runs for a duration, setting values by eased progress.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier extends EntityModifier {
    private final float mDuration;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;
    private boolean mStarted;

    protected DurationEntityModifier(float pDuration, IEntityModifierListener pEntityModifierListener, IEaseFunction pEaseFunction) {
        super(pEntityModifierListener);
        mDuration = pDuration;
        mEaseFunction = pEaseFunction == null ? EaseLinear.getInstance() : pEaseFunction;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (mFinished) return 0;
        if (!mStarted) {
            mStarted = true;
            onSetInitialValues((Entity) pItem);
            onModifierStarted(pItem);
        }
        float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
        mSecondsElapsed += used;
        onSetValues((Entity) pItem, Math.min(1, mEaseFunction.getPercentage(mSecondsElapsed, mDuration)));
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            onModifierFinished(pItem);
        }
        return used;
    }

    protected void onSetInitialValues(Entity pEntity) {
    }

    /** Sets the entity's values for the eased progress pPercentage (0..1). */
    protected abstract void onSetValues(Entity pEntity, float pPercentage);

    protected static float lerp(float pFrom, float pTo, float pPercentage) {
        return pFrom + (pTo - pFrom) * pPercentage;
    }

    @Override
    public void reset() {
        mSecondsElapsed = 0;
        mStarted = false;
        mFinished = false;
    }

    @Override
    public float getSecondsElapsed() { return mSecondsElapsed; }

    @Override
    public float getDuration() { return mDuration; }
}
