// Stands in for the notification SDK's logger (com.pelvedex.core.internal.LogUtil).
package com.pelvedex.core.internal;

import android.util.Log;

public class LogUtil {
    public static void d(String message) {
        Log.d("PelveDex", message);
    }
}
