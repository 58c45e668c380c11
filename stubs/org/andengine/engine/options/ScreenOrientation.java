// Stands in for AndEngine's ScreenOrientation: the orientation the engine options ask for.
package org.andengine.engine.options;

public enum ScreenOrientation {
    LANDSCAPE_FIXED, PORTRAIT_FIXED
}
