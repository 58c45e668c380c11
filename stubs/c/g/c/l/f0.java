// Stands in for the notification SDK's core (obfuscated c.g.c.l.f0): the token reporter keeps the tokens it is given and sends nothing.
package c.g.c.l;

import android.content.Context;

import com.sdk.storage.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class f0 {
    /** SDK status flag, cleared when an SDK request fails. */
    public static boolean a;

    /** Tokens handed over for reporting, oldest first. */
    public static final List<String> reportedTokens = new ArrayList<>();

    /** Reports the push token: kept here and marked reported in the SDK's prefs. */
    public static void w0(Context context, String token) {
        reportedTokens.add(token);
        PrefsManager.getInstance(context).prefs.edit().putBoolean("fcm_reported", true).apply();
    }
}
