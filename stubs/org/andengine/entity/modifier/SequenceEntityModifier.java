// Stands in for AndEngine's SequenceEntityModifier: runs modifiers one after another, passing on leftover time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;
    private int mCurrentIndex;
    private boolean mStarted;

    public SequenceEntityModifier(IEntityModifier... pEntityModifiers) {
        // Nothing checks for an empty array here, whereas AndEngine's sequence modifier throws
        // IllegalArgumentException when it is given no modifiers.
        mModifiers = pEntityModifiers;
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
            IEntityModifier current = mModifiers[mCurrentIndex];
            remaining -= current.onUpdate(remaining, pItem);
            if (!current.isFinished()) break;
            if (++mCurrentIndex == mModifiers.length) {
                mFinished = true;
                onModifierFinished(pItem);
            } else if (remaining <= 0) {
                break;
            }
        }
        return pSecondsElapsed - remaining;
    }

    @Override
    public void reset() {
        for (IEntityModifier modifier : mModifiers) modifier.reset();
        mCurrentIndex = 0;
        mStarted = false;
        mFinished = false;
    }

    @Override
    public float getSecondsElapsed() {
        float elapsed = 0;
        for (IEntityModifier modifier : mModifiers) elapsed += modifier.getSecondsElapsed();
        return elapsed;
    }

    @Override
    public float getDuration() {
        float duration = 0;
        for (IEntityModifier modifier : mModifiers) duration += modifier.getDuration();
        return duration;
    }
}
