// Stands in for AndEngine's ScreenOrientation: the orientation the engine options ask for, as the activity's requested orientation.
package org.andengine.engine.options;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
    LANDSCAPE_FIXED(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    public final int mActivityOrientation;

    ScreenOrientation(int pActivityOrientation) {
        mActivityOrientation = pActivityOrientation;
    }
}
