// Stands in for AndEngine's EaseStrongOut: fast start, slow finish (quintic).
package org.andengine.util.modifier.ease;

public class EaseStrongOut implements IEaseFunction {
    private static final EaseStrongOut INSTANCE = new EaseStrongOut();

    public static EaseStrongOut getInstance() { return INSTANCE; }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        // Zero duration counts as done here; AndEngine divides unchecked.
        float rest = 1 - (pDuration <= 0 ? 1 : pSecondsElapsed / pDuration);
        return 1 - rest * rest * rest * rest * rest;
    }
}
