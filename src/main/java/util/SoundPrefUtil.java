/*
 * Same thin wrapper over the private sound_prefs file, with a float read for volume values. Each
 * getInstance call builds a new wrapper. Writes need apply or commit on the returned editor.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Music and effects volumes and the first-start counter.
 */
public class SoundPrefUtil {
    private final SharedPreferences prefs;

    private SoundPrefUtil(Context context) {
        prefs = context.getSharedPreferences("sound_prefs", Context.MODE_PRIVATE);
    }

    public static SoundPrefUtil getInstance(Context context) {
        return new SoundPrefUtil(context);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
