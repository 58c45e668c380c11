// Stands in for Firebase Remote Config: no server, so a fetch fails unless a test has put server values; getters answer the active (fetched) value, else the default handed to setDefaultsAsync, else ""/0/false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE = Arrays.asList("0", "false", "f", "no", "n", "off", "");

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> server = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Test hook: a value the "server" holds; while any is held, fetchAndActivate succeeds and activates them. */
    public static void testSetServerValue(String key, String value) {
        INSTANCE.server.put(key, value);
    }

    /** Test hook: forgets defaults, active and server values. */
    public static void testReset() {
        INSTANCE.defaults.clear();
        INSTANCE.active.clear();
        INSTANCE.server.clear();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Ignores the settings, such as the fetch interval, which Firebase applies.
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        if (server.isEmpty()) {
            return Tasks.forException(new Exception("Remote Config fetch failed: no server"));
        }
        boolean changed = !active.equals(server);
        active.clear();
        active.putAll(server);
        return Tasks.forResult(changed);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return new FirebaseRemoteConfigValue(value == null ? "" : value);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public long getLong(String key) {
        return parse(key, Long::parseLong, 0L);
    }

    public double getDouble(String key) {
        return parse(key, Double::parseDouble, 0.0);
    }

    public boolean getBoolean(String key) {
        return parse(key, value -> {
            if (TRUE.contains(value.toLowerCase())) {
                return true;
            }
            if (FALSE.contains(value.toLowerCase())) {
                return false;
            }
            throw new IllegalArgumentException(value);
        }, false);
    }

    /** The active value if it parses, else the default if it parses, else the fallback. */
    private <T> T parse(String key, Function<String, T> parser, T fallback) {
        for (Map<String, String> values : Arrays.asList(active, defaults)) {
            if (values.containsKey(key)) {
                try {
                    return parser.apply(values.get(key));
                } catch (IllegalArgumentException unparsable) {
                    // try the next source
                }
            }
        }
        return fallback;
    }
}
