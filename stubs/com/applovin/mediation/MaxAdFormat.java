// Stands in for AppLovin MAX's MaxAdFormat: the formats the project names; banner and leader answer their standard size in dp.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APP_OPEN", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);

    private final String label;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, int widthDp, int heightDp) {
        this.label = label;
        size = new AppLovinSdkUtils.Size(widthDp, heightDp);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The fixed standard size is returned and the activity is ignored; MAX derives an adaptive
     * banner size from the screen width.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return size;
    }
}
