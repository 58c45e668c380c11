// Stands in for AndEngine's RotationByModifier: turns by an angle (degrees) over the duration, on top of other changes.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class RotationByModifier extends DurationEntityModifier {
    private final float mAngle;
    private float mLastPercentage;

    public RotationByModifier(float pDuration, float pAngle) {
        super(pDuration, null, null);
        mAngle = pAngle;
    }

    @Override
    protected void onSetInitialValues(Entity pEntity) {
        mLastPercentage = 0;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setRotation(pEntity.getRotation() + mAngle * (pPercentage - mLastPercentage));
        mLastPercentage = pPercentage;
    }
}
