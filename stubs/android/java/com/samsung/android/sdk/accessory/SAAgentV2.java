package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the Samsung Accessory SDK's agent (the SDK is not on Maven Central). It builds the
 * requested agent and answers on the main thread, as the SDK does, but no watch is ever found:
 * findPeerAgents reports no peer and a service connection always fails.
 */
public abstract class SAAgentV2 {

    private static final int NO_PEER_FOUND = 1793;
    private static final int CONNECTION_FAILED = 1028;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String name;
    private final Context context;
    private final Class<? extends SASocket> socketClass;

    protected SAAgentV2(String name, Context context, Class<? extends SASocket> socketClass) {
        this.name = name;
        this.context = context;
        this.socketClass = socketClass;
    }

    public interface RequestAgentCallback {
        void onAgentAvailable(SAAgentV2 agent);

        void onError(int errorCode, String message);
    }

    /** Builds the agent class through its (Context) constructor. */
    public static void requestAgent(Context context, String className, RequestAgentCallback callback) {
        handler.post(() -> {
            try {
                callback.onAgentAvailable((SAAgentV2) Class.forName(className).getConstructor(Context.class).newInstance(context));
            } catch (Exception e) {
                callback.onError(-1, e.toString());
            }
        });
    }

    public void releaseAgent() {
    }

    protected void findPeerAgents() {
        handler.post(() -> onFindPeerAgentsResponse(null, NO_PEER_FOUND));
    }

    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        if (peerAgent == null) throw new IllegalArgumentException("peerAgent is null");
        handler.post(() -> onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILED));
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }
}
