// Stands in for the ad renderer's font style (io.bidmachine.rendering.model.FontStyleType): a Typeface style.
package io.bidmachine.rendering.model;

public interface FontStyleType {
    int getTypeface();
}
