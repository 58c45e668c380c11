/*
 * Wraps a single private SharedPreferences file behind a process-wide instance and typed getters
 * and setters. Every getter reads the whole stored map and checks the value's type, so a missing
 * key, a null value or a value saved under another type all give the default instead of throwing.
 * Doubles travel through putLong and getAll as raw long bits, because SharedPreferences has no
 * double type. Every write goes through its own editor and is applied asynchronously.
 */
package com.priveno.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's general key-value store: remote config cache, player data, character statuses and
 * level flow flags. Set up once by the application; a key that is missing or was saved with
 * another type reads as 0, false or "".
 */
public class SharedPrefsManager {
    private static SharedPrefsManager instance;
    private final SharedPreferences prefs;

    private SharedPrefsManager(Context context) {
        prefs = context.getSharedPreferences("shared_prefs_manager", Context.MODE_PRIVATE);
    }

    /**
     * Must run before any getInstance call, which otherwise returns null; calling it again
     * replaces the instance.
     */
    public static void init(Context context) {
        instance = new SharedPrefsManager(context);
    }

    public static SharedPrefsManager getInstance() {
        return instance;
    }

    public int getInt(String key) {
        // A key saved as a long or a float is not an Integer here, so it reads as 0 rather than
        // being converted.
        Object value = prefs.getAll().get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public boolean getBoolean(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        Object value = prefs.getAll().get(key);
        // A stored null fails the instanceof test, so defValue is returned for it as well.
        return value instanceof String ? (String) value : defValue;
    }

    /**
     * Doubles are kept as the bits of a long.
     */
    public double getDouble(String key) {
        Object value = prefs.getAll().get(key);
        // Any Long under this key is read as raw double bits, so a plain long such as 1 saved
        // under the key would come back as a tiny denormal double, not 1.0.
        return value instanceof Long ? Double.longBitsToDouble((Long) value) : 0;
    }

    public float getFloat(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof Float ? (Float) value : 0;
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory map at once, so a following getInt sees the new value, while
        // the write to disk happens later.
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putDouble(String key, double value) {
        // The raw bits keep the exact value, NaN payloads included, and getDouble turns them back
        // into the same double.
        prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
