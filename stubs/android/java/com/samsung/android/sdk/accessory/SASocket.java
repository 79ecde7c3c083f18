package com.samsung.android.sdk.accessory;

import java.io.IOException;

/*
 * Stand-in for the Samsung Accessory SDK's socket (the SDK is not on Maven Central). No peer is
 * ever found by the stand-in agent, so no socket gets connected: send fails and close only marks
 * the socket closed.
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

    public void send(int channelId, byte[] data) throws IOException {
        if (connectedPeerAgent == null) throw new IOException(name + " is not connected");
    }

    public void close() {
        connectedPeerAgent = null;
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return connectedPeerAgent;
    }
}
