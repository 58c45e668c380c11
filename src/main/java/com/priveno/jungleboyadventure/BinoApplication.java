/*
 * Holds process-wide state. On start it opens the shared preferences and reads the saved premium
 * flag, which GameActivity copies when it is created. setIsPremium later pushes a change to every
 * holder of that flag.
 */
package com.priveno.jungleboyadventure;

import android.app.Activity;
import android.app.Application;

import com.priveno.manager.AdsManager;
import com.priveno.manager.SharedPrefsManager;

public class BinoApplication extends Application {
    /**
     * The activity in front; set by GameActivity when it is created.
     */
    public static Activity currentActivity;
    public static boolean mIsPremium;

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run before getInstance is used, and the premium flag read below depends on it.
        SharedPrefsManager.init(this);
        mIsPremium = SharedPrefsManager.getInstance().getBoolean("isPremium");
    }

    /**
     * Grants (or withdraws) premium everywhere it is kept: here, in the running activity, in the
     * ads manager and in the saved "isPremium" flag.
     */
    public static void setIsPremium(boolean isPremium) {
        mIsPremium = isPremium;
        if (GameActivity.self() != null) {
            GameActivity.self().mIsPremium = isPremium;
            if (isPremium) GameActivity.self().hideBanner();
        }
        AdsManager.getInstance().setIsPremium(isPremium);
        SharedPrefsManager.getInstance().putBoolean("isPremium", isPremium);
    }
}
