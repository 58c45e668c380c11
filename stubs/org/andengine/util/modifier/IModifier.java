// Stands in for AndEngine's IModifier: something that changes an item over time, with start/finish listeners.
package org.andengine.util.modifier;

/**
 * Declares no deepCopy or listener registration, unlike AndEngine's IModifier.
 */
public interface IModifier<T> {
    /** Advances by up to pSecondsElapsed and returns the seconds actually used. */
    float onUpdate(float pSecondsElapsed, T pItem);

    void reset();

    boolean isFinished();

    float getSecondsElapsed();

    float getDuration();

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }

    class DeepCopyNotSupportedException extends Exception {
    }
}
