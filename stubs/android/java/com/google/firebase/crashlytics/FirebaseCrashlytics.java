package com.google.firebase.crashlytics;

/*
 * Stand-in for Firebase Crashlytics: crash reports go to Google's servers, which can't be had
 * here, and the real SDK needs the merged library manifests to start. It keeps the one setting the
 * app makes and sends nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
