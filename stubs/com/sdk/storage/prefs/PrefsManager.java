// Stands in for the notification SDK's preference store (com.sdk.storage.prefs.PrefsManager).
package com.sdk.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static PrefsManager instance;

    public final SharedPreferences prefs;
    private final Context context;

    private PrefsManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PrefsManager(app);
        }
        return instance;
    }

    /** The instance made last, or null before the SDK has opened its prefs. */
    public static synchronized PrefsManager peek() {
        return instance;
    }
}
