package com.google.android.gms.wearable;

import java.util.Set;

/* Stand-in for Play services' Wearable CapabilityInfo (Google Play services can't be had here): the nodes offering a capability. */
public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
