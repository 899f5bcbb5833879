// Stand-in for the real Firebase Crashlytics SDK (not served here): only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Crash reporting; a recorded exception is written to the log instead of being uploaded. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Needs no initialised Firebase app, unlike the SDK, whose getInstance throws without one.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("KM", "Non-fatal exception recorded", throwable);
    }
}
