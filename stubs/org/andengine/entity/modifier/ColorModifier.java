// Stands in for AndEngine's ColorModifier: blends red, green and blue from one colour to another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.adt.color.Color;

public class ColorModifier extends DurationEntityModifier {
    private final Color mFrom;
    private final Color mTo;

    /** The colours are copied: passing an entity's own getColor() keeps its value at this moment. */
    public ColorModifier(float pDuration, Color pFromColor, Color pToColor) {
        super(pDuration, null, null);
        mFrom = new Color(pFromColor);
        mTo = new Color(pToColor);
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setColor(lerp(mFrom.getRed(), mTo.getRed(), pPercentage), lerp(mFrom.getGreen(), mTo.getGreen(), pPercentage),
                lerp(mFrom.getBlue(), mTo.getBlue(), pPercentage));
    }
}
