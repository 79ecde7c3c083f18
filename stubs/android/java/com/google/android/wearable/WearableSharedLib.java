package com.google.android.wearable;

/*
 * Stand-in for the version query of the watch's platform library (com.google.android.wearable),
 * which only a Wear OS system image carries. It answers the version the ambient stand-in implements.
 */
public final class WearableSharedLib {

    private WearableSharedLib() {
    }

    public static int version() {
        return 1;
    }
}
