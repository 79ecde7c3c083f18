package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

/* Stand-in for Play services' Wearable MessageClient (Google Play services can't be had here): messages between the nodes of DataLayerStandIn. */
public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final Node node;

    MessageClient(Node node) {
        this.node = node;
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        return DataLayerStandIn.addMessageListener(node, listener);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return DataLayerStandIn.removeMessageListener(node, listener);
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return DataLayerStandIn.send(nodeId, path, data);
    }
}
