// Stands in for AndEngine's IResolutionPolicy: how the camera maps to the surface (nothing is drawn here).
package org.andengine.engine.options.resolutionpolicy;

/**
 * This stub declares no methods; AndEngine's IResolutionPolicy declares onMeasure, which sizes the
 * render surface.
 */
public interface IResolutionPolicy {
}
