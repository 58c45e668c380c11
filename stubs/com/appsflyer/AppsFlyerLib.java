// Stands in for the AppsFlyer attribution SDK: sends nothing; keeps the events and customer user id it is given so a test can read them.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Event> events = new ArrayList<>();
    private String customerUserId;

    /** One logged event: its name and a copy of its values (null if none were given). */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? null : new HashMap<>(values);
        }
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }

    /** Test hook: the events logged so far, oldest first. */
    public static List<Event> testEvents() {
        return INSTANCE.events;
    }

    /** Test hook: the customer user id last set. */
    public static String testCustomerUserId() {
        return INSTANCE.customerUserId;
    }

    /** Test hook: forgets events and customer user id. */
    public static void testReset() {
        INSTANCE.events.clear();
        INSTANCE.customerUserId = null;
    }
}
