// Stands in for AndEngine's DelayModifier: does nothing for its duration (a pause, e.g. in a sequence).
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class DelayModifier extends DurationEntityModifier {
    public DelayModifier(float pDuration) {
        this(pDuration, null);
    }

    public DelayModifier(float pDuration, IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pEntityModifierListener, null);
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
    }
}
