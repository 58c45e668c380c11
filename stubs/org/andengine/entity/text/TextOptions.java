// Stands in for AndEngine's TextOptions: wrapping and horizontal alignment of a Text (kept only: nothing is drawn).
package org.andengine.entity.text;

import org.andengine.util.adt.align.HorizontalAlign;

public class TextOptions {
    private final AutoWrap mAutoWrap;
    private final float mAutoWrapWidth;
    private final HorizontalAlign mHorizontalAlign;

    public TextOptions(HorizontalAlign pHorizontalAlign) {
        this(AutoWrap.NONE, 0, pHorizontalAlign);
    }

    public TextOptions(AutoWrap pAutoWrap, float pAutoWrapWidth, HorizontalAlign pHorizontalAlign) {
        mAutoWrap = pAutoWrap;
        mAutoWrapWidth = pAutoWrapWidth;
        mHorizontalAlign = pHorizontalAlign;
    }
}
