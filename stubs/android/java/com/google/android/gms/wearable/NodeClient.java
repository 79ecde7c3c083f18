package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import java.util.List;

/* Stand-in for Play services' Wearable NodeClient (Google Play services can't be had here): the nodes connected to this one. */
public class NodeClient {

    private final Node node;

    NodeClient(Node node) {
        this.node = node;
    }

    public Task<List<Node>> getConnectedNodes() {
        return DataLayerStandIn.connectedNodes(node);
    }
}
