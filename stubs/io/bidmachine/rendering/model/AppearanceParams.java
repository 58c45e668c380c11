// Stand-in for the ad renderer's appearance settings (io.bidmachine.rendering.model.AppearanceParams); a null value keeps the view's own.
package io.bidmachine.rendering.model;

import android.content.Context;

import io.bidmachine.rendering.utils.UiUtils;

public class AppearanceParams {
    private final FontStyleType fontStyleType;
    private final Integer backgroundColor;
    private final Integer strokeWidthDp;
    private final Integer strokeColor;

    public AppearanceParams(FontStyleType fontStyleType, Integer backgroundColor, Integer strokeWidthDp, Integer strokeColor) {
        this.fontStyleType = fontStyleType;
        this.backgroundColor = backgroundColor;
        this.strokeWidthDp = strokeWidthDp;
        this.strokeColor = strokeColor;
    }

    public FontStyleType getFontStyleType() {
        return fontStyleType;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getStrokeWidthPx(Context context) {
        return strokeWidthDp == null ? null : Math.round(UiUtils.dpToPx(context, strokeWidthDp));
    }

    public Integer getStrokeColor() {
        return strokeColor;
    }
}
