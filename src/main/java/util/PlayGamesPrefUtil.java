/*
 * Reads return the given default when a key is absent, and only int and boolean reads are offered.
 * Writes of any type go through the raw editor and show only after apply or commit.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's running totals (coins, bombs, play statistics, daily reward counts), kept in their
 * own preferences file. Every instance reads and writes the same file.
 */
public class PlayGamesPrefUtil {
    private final SharedPreferences prefs;

    private PlayGamesPrefUtil(Context context) {
        prefs = context.getSharedPreferences("play_games_prefs", Context.MODE_PRIVATE);
    }

    public static PlayGamesPrefUtil getInstance(Context context) {
        return new PlayGamesPrefUtil(context);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
