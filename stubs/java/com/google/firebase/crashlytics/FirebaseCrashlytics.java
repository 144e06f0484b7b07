package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics).
 * The real library cannot start without a Firebase project (getInstance throws), so this
 * replacement keeps only the members the app calls. It records nothing remote: breadcrumbs and
 * exceptions go to the Android log only.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * A breadcrumb message; written to the Android log.
     */
    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * A non-fatal exception; written to the Android log with its stack trace.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
