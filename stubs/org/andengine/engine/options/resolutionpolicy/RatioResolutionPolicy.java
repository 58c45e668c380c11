// Stands in for AndEngine's RatioResolutionPolicy: keeps the camera's aspect ratio.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
    /**
     * Both ratios are ignored here; AndEngine's RatioResolutionPolicy keeps them and uses them in
     * onMeasure to size the surface to that aspect ratio.
     */
    public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
    }
}
