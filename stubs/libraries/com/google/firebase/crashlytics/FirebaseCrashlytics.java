// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: with collection enabled, an uncaught exception
// is written to the log (there is no report service) before the previous handler runs.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;
    private boolean handlerInstalled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (collectionEnabled) {
                    Log.e("FirebaseCrashlytics", "Uncaught exception in " + thread.getName(), error);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
    }
}
