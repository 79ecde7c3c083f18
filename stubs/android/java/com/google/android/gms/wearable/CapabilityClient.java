/*
 * Passes capability calls to DataLayerStandIn for the node it was built with.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

/* Stand-in for Play services' Wearable CapabilityClient (Google Play services can't be had here): capabilities of the nodes of DataLayerStandIn. */
public class CapabilityClient {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    private final Node node;

    CapabilityClient(Node node) {
        this.node = node;
    }

    /**
     * Ignores nodeFilter, unlike Play services, which filters nodes by reachability.
     */
    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return DataLayerStandIn.capability(node, capability);
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        return DataLayerStandIn.addCapabilityListener(node, listener, capability);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        return DataLayerStandIn.removeCapabilityListener(listener);
    }
}
