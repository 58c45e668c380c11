// Stands in for AndEngine's MoveXModifier: moves x from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends DurationEntityModifier {
    private final float mFrom;
    private final float mTo;

    public MoveXModifier(float pDuration, float pFromX, float pToX) {
        this(pDuration, pFromX, pToX, null, null);
    }

    public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pEntityModifierListener) {
        this(pDuration, pFromX, pToX, pEntityModifierListener, null);
    }

    public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pEntityModifierListener, IEaseFunction pEaseFunction) {
        super(pDuration, pEntityModifierListener, pEaseFunction);
        mFrom = pFromX;
        mTo = pToX;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setX(lerp(mFrom, mTo, pPercentage));
    }
}
