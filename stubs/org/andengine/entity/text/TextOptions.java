// Stands in for AndEngine's TextOptions: wrapping and horizontal alignment of a Text, which are drawing's; nothing is drawn, so neither is kept.
package org.andengine.entity.text;

import org.andengine.util.adt.align.HorizontalAlign;

public class TextOptions {
    public TextOptions(HorizontalAlign pHorizontalAlign) {
    }

    public TextOptions(AutoWrap pAutoWrap, float pAutoWrapWidth, HorizontalAlign pHorizontalAlign) {
    }
}
