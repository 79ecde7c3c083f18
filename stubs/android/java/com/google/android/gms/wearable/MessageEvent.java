package com.google.android.gms.wearable;

/* Stand-in for Play services' Wearable MessageEvent (Google Play services can't be had here): one message as received. */
public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();

    int getRequestId();
}
