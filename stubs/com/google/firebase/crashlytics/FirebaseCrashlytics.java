// Stands in for Firebase Crashlytics: sends nothing; keeps the recorded exceptions and user id so a test can read them.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> exceptions = new ArrayList<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    /** Test hook: the exceptions recorded so far, oldest first. */
    public static List<Throwable> testRecordedExceptions() {
        return INSTANCE.exceptions;
    }

    /** Test hook: the user id last set. */
    public static String testUserId() {
        return INSTANCE.userId;
    }

    /** Test hook: forgets exceptions and user id. */
    public static void testReset() {
        INSTANCE.exceptions.clear();
        INSTANCE.userId = null;
    }
}
