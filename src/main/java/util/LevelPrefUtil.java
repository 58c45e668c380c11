/*
 * Thin read wrapper over the private level_prefs file. getInstance builds a new wrapper per call,
 * but Android returns the same SharedPreferences for a name within a process, so all wrappers
 * share one store. Missing keys yield the given default. Writes take effect only after apply or
 * commit on the editor.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Level progress: scores and stars per world, unlocked worlds, the player's state carried between
 * levels and the rating flags.
 */
public class LevelPrefUtil {
    private final SharedPreferences prefs;

    private LevelPrefUtil(Context context) {
        prefs = context.getSharedPreferences("level_prefs", Context.MODE_PRIVATE);
    }

    public static LevelPrefUtil getInstance(Context context) {
        return new LevelPrefUtil(context);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
