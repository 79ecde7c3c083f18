package com.google.android.gms.wearable;

/* Stand-in for Play services' Wearable Node (Google Play services can't be had here): a device of the data layer. */
public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
