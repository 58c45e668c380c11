// Stands in for the ad renderer's appearance settings (io.bidmachine.rendering.model.AppearanceParams); a null value keeps the view's own.
package io.bidmachine.rendering.model;

import android.content.Context;

public interface AppearanceParams {
    FontStyleType getFontStyleType();

    Integer getBackgroundColor();

    Integer getStrokeWidthPx(Context context);

    Integer getStrokeColor();
}
