package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Modifier;

/*
 * Stand-in for the Samsung Accessory SDK's agent (the SDK is not on Maven Central). It builds the
 * requested agent and answers on the main thread, as the SDK does: findPeerAgents finds the watch in
 * range (SAWatchStandIn), if any, and a service connection to it opens a socket of the agent's
 * socket class; to any other peer it fails.
 */
public abstract class SAAgentV2 {

    private static final int PEER_AGENT_FOUND = 0;
    private static final int NO_PEER_FOUND = 1793;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1029;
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
        SAWatchStandIn watch = SAWatchStandIn.inRange();
        if (watch == null) handler.post(() -> onFindPeerAgentsResponse(null, NO_PEER_FOUND));
        else handler.post(() -> onFindPeerAgentsResponse(new SAPeerAgent[]{watch.agent}, PEER_AGENT_FOUND));
    }

    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        if (peerAgent == null) throw new IllegalArgumentException("peerAgent is null");
        SAWatchStandIn watch = SAWatchStandIn.of(peerAgent);
        if (watch == null) {
            handler.post(() -> onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILED));
            return;
        }
        handler.post(() -> {
            SASocket socket;
            try {
                // the app's socket class may be an inner class of the agent
                boolean inner = socketClass.getEnclosingClass() != null && !Modifier.isStatic(socketClass.getModifiers());
                socket = inner ? socketClass.getDeclaredConstructor(socketClass.getEnclosingClass()).newInstance(this)
                        : socketClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILED);
                return;
            }
            socket.connectTo(peerAgent);
            watch.connected(socket);
            onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
        });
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
