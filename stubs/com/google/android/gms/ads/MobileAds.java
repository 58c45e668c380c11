// Stands in for Google Mobile Ads' MobileAds: no network; initialising completes on the main looper, and a test can switch every ad load to "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    static boolean noFill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        onMain(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Test hook: while set, every ad load (full-screen or banner) fails with "no fill". */
    public static void testNoFill(boolean noFill) {
        MobileAds.noFill = noFill;
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static LoadAdError noFillError() {
        return new LoadAdError(3, "No fill.", ERROR_DOMAIN);
    }
}
