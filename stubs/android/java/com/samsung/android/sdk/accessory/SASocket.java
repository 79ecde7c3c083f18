package com.samsung.android.sdk.accessory;

import java.io.IOException;

/*
 * Stand-in for the Samsung Accessory SDK's socket (the SDK is not on Maven Central): once the agent
 * has connected it to the watch in range (SAWatchStandIn), send hands the bytes to that watch; before
 * that, or after close, send fails.
 */
public abstract class SASocket {

    private final String name;
    private SAPeerAgent connectedPeerAgent;

    protected SASocket(String name) {
        this.name = name;
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    void connectTo(SAPeerAgent peerAgent) {
        connectedPeerAgent = peerAgent;
    }

    public void send(int channelId, byte[] data) throws IOException {
        SAWatchStandIn watch = connectedPeerAgent == null ? null : SAWatchStandIn.of(connectedPeerAgent);
        if (watch == null) throw new IOException(name + " is not connected");
        watch.receive(channelId, data);
    }

    public void close() {
        connectedPeerAgent = null;
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return connectedPeerAgent;
    }
}
