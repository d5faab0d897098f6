// Stand-in for Firebase Crashlytics (a Google service, not served here): takes the collection switch; nothing is collected.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Empty, unlike Crashlytics, which persists this switch across launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
