package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the Wearable data layer that Google Play services runs between a phone and its
 * watch (Play services can't be had here). One in-process layer with two nodes: the phone, and a
 * watch that is connected once a run says so. A client speaks for the watch when its context is a
 * WearableListenerService or the run is the watch program's (runWatchProgram); otherwise for the
 * phone. A message comes from the node it is not sent to. Both nodes offer the capabilities the app declares in
 * its android_wear_capabilities array. A message reaches the target node's listeners on the main
 * thread; on the watch it also reaches the WearableListenerService whose MESSAGE_RECEIVED filter
 * names its path, as Play services starts it. Messages sent to the watch are kept for the run to
 * read, and a run can send from the watch.
 */
public class DataLayerStandIn {

    private static final class StandInNode implements Node {
        private final String id;
        private final String displayName;

        StandInNode(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String getId() { return id; }

        public String getDisplayName() { return displayName; }

        public boolean isNearby() { return true; }

        @Override
        public String toString() { return displayName + "(" + id + ")"; }
    }

    private static final class Event implements MessageEvent {
        private final String path;
        private final byte[] data;
        private final String source;
        private final int requestId;

        Event(String path, byte[] data, String source, int requestId) {
            this.path = path;
            this.data = data;
            this.source = source;
            this.requestId = requestId;
        }

        public String getPath() { return path; }

        public byte[] getData() { return data; }

        public String getSourceNodeId() { return source; }

        public int getRequestId() { return requestId; }
    }

    public static final Node PHONE = new StandInNode("5d1c9a02", "Pixel 8");
    public static final Node WATCH = new StandInNode("c4e07b3f", "Pixel Watch 2");

    private static final Map<Node, List<MessageClient.OnMessageReceivedListener>> listeners = new HashMap<>();
    private static final Map<CapabilityClient.OnCapabilityChangedListener, Object[]> capabilityListeners = new HashMap<>();
    private static final List<MessageEvent> sentToWatch = new ArrayList<>();
    private static final List<MessageEvent> sentToPhone = new ArrayList<>();
    private static final Map<String, WearableListenerService> watchServices = new HashMap<>();
    private static Context appContext;
    private static boolean watchConnected;
    private static boolean watchProgram;
    private static int nextRequestId = 1;

    /** Pairs the watch with the phone (true) or takes it out of range (false). */
    public static synchronized void connectWatch(boolean connected) {
        watchConnected = connected;
        for (Map.Entry<CapabilityClient.OnCapabilityChangedListener, Object[]> e : new ArrayList<>(capabilityListeners.entrySet())) {
            Node node = (Node) e.getValue()[0];
            String capability = (String) e.getValue()[1];
            new Handler(Looper.getMainLooper()).post(() -> e.getKey().onCapabilityChanged(info(node, capability)));
        }
    }

    /** What the phone has sent to the watch, oldest first. */
    public static synchronized List<MessageEvent> sentToWatch() {
        return new ArrayList<>(sentToWatch);
    }

    /** What the watch has sent to the phone, oldest first. */
    public static synchronized List<MessageEvent> sentToPhone() {
        return new ArrayList<>(sentToPhone);
    }

    /** Sends from the phone to the watch, as the phone app would (for the watch program's runs). */
    public static Task<Integer> sendFromPhone(String path, byte[] data) {
        return send(WATCH.getId(), path, data);
    }

    /** Sends from the watch to the phone, as the watch program would. */
    public static Task<Integer> sendFromWatch(String path, byte[] data) {
        return send(PHONE.getId(), path, data);
    }

    public static synchronized void reset() {
        listeners.clear();
        capabilityListeners.clear();
        sentToWatch.clear();
        sentToPhone.clear();
        watchServices.clear();
        watchConnected = false;
        watchProgram = false;
    }

    /** Runs of the watch program (true): its clients speak for the watch. */
    public static synchronized void runWatchProgram(boolean isWatch) {
        watchProgram = isWatch;
    }

    static synchronized Node nodeOf(Context context) {
        appContext = context.getApplicationContext();
        return context instanceof WearableListenerService || watchProgram ? WATCH : PHONE;
    }

    private static Node other(Node node) {
        return node == PHONE ? WATCH : PHONE;
    }

    static synchronized Task<List<Node>> connectedNodes(Node node) {
        return Tasks.forResult(watchConnected ? Collections.singletonList(other(node)) : Collections.emptyList());
    }

    private static synchronized CapabilityInfo info(Node node, String capability) {
        Set<Node> nodes = new LinkedHashSet<>();
        if (watchConnected && declaredCapabilities().contains(capability)) nodes.add(other(node));
        return new CapabilityInfo() {
            public String getName() { return capability; }

            public Set<Node> getNodes() { return nodes; }
        };
    }

    private static Set<String> declaredCapabilities() {
        if (appContext == null) return Collections.emptySet();
        int id = appContext.getResources().getIdentifier("android_wear_capabilities", "array", appContext.getPackageName());
        return id == 0 ? Collections.emptySet() : new HashSet<>(Arrays.asList(appContext.getResources().getStringArray(id)));
    }

    static Task<CapabilityInfo> capability(Node node, String capability) {
        return Tasks.forResult(info(node, capability));
    }

    static synchronized Task<Void> addCapabilityListener(Node node, CapabilityClient.OnCapabilityChangedListener listener, String capability) {
        capabilityListeners.put(listener, new Object[]{node, capability});
        return Tasks.forResult(null);
    }

    static synchronized Task<Boolean> removeCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener) {
        return Tasks.forResult(capabilityListeners.remove(listener) != null);
    }

    static synchronized Task<Void> addMessageListener(Node node, MessageClient.OnMessageReceivedListener listener) {
        List<MessageClient.OnMessageReceivedListener> list = listeners.computeIfAbsent(node, n -> new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
        return Tasks.forResult(null);
    }

    static synchronized Task<Boolean> removeMessageListener(Node node, MessageClient.OnMessageReceivedListener listener) {
        List<MessageClient.OnMessageReceivedListener> list = listeners.get(node);
        return Tasks.forResult(list != null && list.remove(listener));
    }

    /** The message comes from the other node than the one it is sent to (there are two). */
    static synchronized Task<Integer> send(String nodeId, String path, byte[] data) {
        Node to = PHONE.getId().equals(nodeId) ? PHONE : WATCH.getId().equals(nodeId) ? WATCH : null;
        if (!watchConnected || to == null) {
            return Tasks.forException(new IllegalStateException("4000: TARGET_NODE_NOT_CONNECTED"));
        }
        Node from = other(to);
        int requestId = nextRequestId++;
        MessageEvent event = new Event(path, data, from.getId(), requestId);
        (to == WATCH ? sentToWatch : sentToPhone).add(event);
        new Handler(Looper.getMainLooper()).post(() -> deliver(to, event));
        return Tasks.forResult(requestId);
    }

    private static void deliver(Node to, MessageEvent event) {
        List<MessageClient.OnMessageReceivedListener> targets;
        synchronized (DataLayerStandIn.class) {
            targets = new ArrayList<>(listeners.getOrDefault(to, Collections.emptyList()));
        }
        for (MessageClient.OnMessageReceivedListener listener : targets) listener.onMessageReceived(event);
        if (to == WATCH && appContext != null) {
            Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED",
                    Uri.parse("wear://" + to.getId() + event.getPath())).setPackage(appContext.getPackageName());
            for (ResolveInfo info : appContext.getPackageManager().queryIntentServices(intent, 0)) {
                serviceFor(info.serviceInfo.name).onMessageReceived(event);
            }
        }
    }

    private static WearableListenerService serviceFor(String className) {
        WearableListenerService service = watchServices.get(className);
        if (service == null) {
            try {
                service = (WearableListenerService) Class.forName(className).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            service.attach(appContext);
            service.onCreate();
            watchServices.put(className, service);
        }
        return service;
    }
}
