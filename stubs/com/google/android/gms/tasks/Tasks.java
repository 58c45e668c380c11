// Stands in for Play services' Tasks: completed tasks (nothing reads a task's result, only whether it succeeded).
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        // Drops the result, unlike Play services.
        return new Task<>(null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(exception);
    }
}
