/*
 * Static helpers with no shared state. The event check reads remote config, and the other helpers
 * work only on their arguments.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.priveno.manager.RemoteConfigManager;

import java.util.Random;

public class UtilMethod {

    /**
     * True when the event name is one of the comma-separated names in the remote
     * "is_collect_data" list. No list (remote config not ready) sends nothing.
     */
    public static boolean isContainStringTracking(String event, String isCollectData) {
        if (isCollectData == null) return false;
        // Example: the list "jump, die" splits into "jump" and " die", and trimming lets "die"
        // match. The comparison is case-sensitive.
        for (String name : isCollectData.split(",")) {
            if (name.trim().equals(event)) return true;
        }
        return false;
    }

    /**
     * Safe to call from the engine's threads: the toast is posted to the UI thread.
     */
    public static void showToastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The seasonal event skin, switched on by the remote "is_event" flag.
     */
    public static boolean isEvent() {
        return RemoteConfigManager.getBoolean(RemoteConfigManager.RC_IS_EVENT);
    }

    public static int dpToPx(Activity activity, int dp) {
        // Example: 10 dp at density 2.625 is 26.25, which rounds to 26.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A random number from 1 to bound.
     */
    public static int generateTicketNumber(int bound) {
        // nextInt throws IllegalArgumentException for a bound of zero or less, and bound 6 gives 1
        // to 6. A new Random is made per call.
        return new Random().nextInt(bound) + 1;
    }
}
