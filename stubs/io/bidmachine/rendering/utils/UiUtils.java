// Stands in for the ad renderer's UI helpers (io.bidmachine.rendering.utils.UiUtils).
package io.bidmachine.rendering.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UiUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void onUiThread(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    public static void cancelOnUiThread(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
