// Stands in for SafeDK's BrandSafetyUtils: no ad-click reporting here, so detecting a click does nothing.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
