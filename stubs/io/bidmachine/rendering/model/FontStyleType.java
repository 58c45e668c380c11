// Stand-in for the ad renderer's font style (io.bidmachine.rendering.model.FontStyleType).
package io.bidmachine.rendering.model;

import android.graphics.Typeface;

public enum FontStyleType {
    NORMAL(Typeface.NORMAL), BOLD(Typeface.BOLD), ITALIC(Typeface.ITALIC), BOLD_ITALIC(Typeface.BOLD_ITALIC);

    private final int typeface;

    FontStyleType(int typeface) {
        this.typeface = typeface;
    }

    public int getTypeface() {
        return typeface;
    }
}
