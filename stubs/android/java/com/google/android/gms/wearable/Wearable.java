package com.google.android.gms.wearable;

import android.content.Context;

/*
 * Stand-in for Play services' Wearable entry point (Google Play services can't be had here): each
 * client speaks for the node of the program that asks, on the one in-process data layer
 * (DataLayerStandIn).
 */
public class Wearable {

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(DataLayerStandIn.nodeOf(context));
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(DataLayerStandIn.nodeOf(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(DataLayerStandIn.nodeOf(context));
    }
}
