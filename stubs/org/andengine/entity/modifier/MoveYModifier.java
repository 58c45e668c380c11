// Stands in for AndEngine's MoveYModifier: moves y from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveYModifier extends DurationEntityModifier {
    private final float mFrom;
    private final float mTo;

    public MoveYModifier(float pDuration, float pFromY, float pToY) {
        this(pDuration, pFromY, pToY, null);
    }

    public MoveYModifier(float pDuration, float pFromY, float pToY, IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pEntityModifierListener, null);
        mFrom = pFromY;
        mTo = pToY;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setY(lerp(mFrom, mTo, pPercentage));
    }
}
