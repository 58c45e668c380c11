// Stands in for the notification SDK's switch (com.sdk.core.NotificationSettings): a stored setting in the SDK's prefs, off until set.
package com.sdk.core;

import android.content.Context;

import com.sdk.storage.prefs.PrefsManager;

public class NotificationSettings {
    private static final String KEY = "notifications_enabled";

    public static boolean isEnabled() {
        PrefsManager prefsManager = PrefsManager.peek();
        return prefsManager != null && prefsManager.prefs.getBoolean(KEY, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        PrefsManager.getInstance(context).prefs.edit().putBoolean(KEY, enabled).apply();
    }
}
