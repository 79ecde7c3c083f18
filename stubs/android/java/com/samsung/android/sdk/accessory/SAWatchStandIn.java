package com.samsung.android.sdk.accessory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for a Samsung (Tizen) watch running the app's watch app, reached through the Accessory
 * SDK stand-in (the SDK and the watch can't be had here). A run brings it in range; the agent then
 * finds it as a peer and connects a socket to it. It keeps what the phone sends on that socket and
 * sends the watch's messages (heart rates as text) on it.
 */
public class SAWatchStandIn {

    private static SAWatchStandIn inRange;

    final SAPeerAgent agent;
    private final List<String> received = new ArrayList<>();
    private SASocket socket;
    private int channelId;

    public SAWatchStandIn(String address, String productId) {
        agent = new SAPeerAgent(new SAPeerAccessory(address, productId));
    }

    /** The watch in range (null: none). */
    public static synchronized void bringInRange(SAWatchStandIn watch) {
        inRange = watch;
    }

    static synchronized SAWatchStandIn inRange() {
        return inRange;
    }

    static synchronized SAWatchStandIn of(SAPeerAgent agent) {
        return inRange != null && inRange.agent == agent ? inRange : null;
    }

    synchronized void connected(SASocket socket) {
        this.socket = socket;
    }

    synchronized void receive(int channelId, byte[] data) {
        this.channelId = channelId;
        received.add(new String(data, StandardCharsets.UTF_8));
    }

    /** What the phone has sent to the watch, as text, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.getConnectedPeerAgent() == agent;
    }

    /** The watch app sends one message on the open socket (channel 110, the app's channel). */
    public void sendFromWatch(String text) {
        SASocket s;
        synchronized (this) {
            s = socket;
        }
        s.onReceive(channelId != 0 ? channelId : 110, text.getBytes(StandardCharsets.UTF_8));
    }
}
