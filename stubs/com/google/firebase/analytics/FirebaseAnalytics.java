// Stands in for Firebase Analytics: sends nothing; keeps the events it is given so a test can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<Event> events = new ArrayList<>();

    /** One logged event: its name and a copy of its parameters (null if none were given). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? null : new Bundle(params);
        }
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    /**
     * Does nothing here; Firebase Analytics attaches the property to later events.
     */
    public void setUserProperty(String name, String value) {
    }

    /**
     * Likewise ignored here.
     */
    public void setUserId(String id) {
    }

    /** Test hook: the events logged so far, oldest first. */
    public static List<Event> testEvents() {
        return INSTANCE.events;
    }

    /** Test hook: forgets the events. */
    public static void testReset() {
        INSTANCE.events.clear();
    }
}
