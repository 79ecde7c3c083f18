package com.garmin.android.connectiq;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.garmin.monkeybrains.serialization.MonkeyDouble;
import com.garmin.monkeybrains.serialization.MonkeyType;
import com.garmin.monkeybrains.serialization.Serializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the Connect IQ device link (the Garmin Connect Mobile app and a watch, which can't be
 * had here), under the served Connect IQ SDK: once installed, ConnectIQ.getInstance hands it out. It
 * knows one watch, connected, with the app's watch app installed (or not), answers the SDK's device
 * and app-info queries, keeps what the phone sends to the watch, and sends the watch's messages and
 * status the way Garmin Connect Mobile does: INCOMING_MESSAGE (serialized payload) and DEVICE_STATUS
 * broadcasts, which the SDK's own receiver decodes.
 */
public class ConnectIQStandIn extends ConnectIQ {

    public final IQDevice watch;
    private boolean appInstalled = true;
    private IQApp watchApp;
    private final List<Object> received = new ArrayList<>();
    private String openedStoreFor;
    private IQApp registeredApp;

    private ConnectIQStandIn(long id, String name) {
        watch = new IQDevice(id, name);
        watch.setStatus(IQDeviceStatus.CONNECTED);
    }

    /** Makes ConnectIQ.getInstance(context, WIRELESS) answer with a link that knows one watch. */
    public static ConnectIQStandIn install(long id, String name) {
        ConnectIQStandIn link = new ConnectIQStandIn(id, name);
        sInstance = link;
        sConnectType = IQConnectType.WIRELESS;
        return link;
    }

    public void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    /** What the phone has sent to the watch app, decoded, oldest first. */
    public synchronized List<Object> received() {
        return new ArrayList<>(received);
    }

    /** The watch app the phone has registered for its messages, once it has. */
    public IQApp registeredApp() {
        return registeredApp;
    }

    public String openedStoreFor() {
        return openedStoreFor;
    }

    /** The watch app sends one message to the phone. */
    public void sendFromWatch(Object message) throws Exception {
        Intent intent = new Intent(INCOMING_MESSAGE)
                .putExtra(EXTRA_REMOTE_DEVICE, watch)
                .putExtra(EXTRA_REMOTE_APPLICATION, registeredApp)
                .putExtra(EXTRA_PAYLOAD, Serializer.serialize(asWatchValue(message)));
        mContext.sendBroadcast(intent);
    }

    /** Garmin Connect Mobile reports the watch's status (a DEVICE_STATUS broadcast the SDK's receiver decodes). */
    public void reportStatus() {
        mContext.sendBroadcast(new Intent(DEVICE_STATUS)
                .putExtra(EXTRA_REMOTE_DEVICE, watch)
                .putExtra(EXTRA_STATUS, watch.getStatus().ordinal()));
    }

    /** Java doubles go out as Monkey C Doubles, as the watch app sends them (the SDK's own serializer narrows them to Float). */
    private static Object asWatchValue(Object value) {
        if (value instanceof Double) return new MonkeyDouble((Double) value);
        if (!(value instanceof Map)) return value;
        Map<Object, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(e.getKey(), asWatchValue(e.getValue()));
        return map;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void initialize(Context context, boolean autoUI, ConnectIQListener listener) {
        super.initialize(context, autoUI, listener);
        post(listener::onSdkReady);
    }

    @Override
    public List<IQDevice> getConnectedDevices() {
        return watch.getStatus() == IQDeviceStatus.CONNECTED ? Collections.singletonList(watch) : Collections.emptyList();
    }

    @Override
    public List<IQDevice> getKnownDevices() {
        return Collections.singletonList(watch);
    }

    @Override
    public List<IQDevice> getLinkedCompanionDevices() {
        return Collections.emptyList();
    }

    @Override
    public IQDeviceStatus getDeviceStatus(IQDevice device) {
        return device.getDeviceIdentifier() == watch.getDeviceIdentifier() ? watch.getStatus() : IQDeviceStatus.NOT_PAIRED;
    }

    @Override
    public void getApplicationInfo(String applicationId, IQDevice device, IQApplicationInfoListener listener) {
        if (appInstalled) {
            watchApp = new IQApp(applicationId, IQApp.IQAppStatus.INSTALLED, "watch app", 1);
            post(() -> listener.onApplicationInfoReceived(watchApp));
        } else {
            post(() -> listener.onApplicationNotInstalled(applicationId));
        }
    }

    @Override
    protected synchronized void sendMessageProtocol(IQDevice device, IQApp app, byte[] message, IQSendMessageListener listener, boolean b) {
        try {
            for (MonkeyType<?> value : Serializer.deserialize(message)) {
                received.add(IQMessageHelper.INSTANCE.convertToJava(value));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (listener != null) post(() -> listener.onMessageStatus(device, app, IQMessageStatus.SUCCESS));
    }

    @Override
    protected void sendImageProtocol(IQDevice device, IQApp app, byte[] image, IQSendImageListener listener) {
    }

    @Override
    public void openApplication(IQDevice device, IQApp app, IQOpenApplicationListener listener) {
    }

    @Override
    public String getDevicePartNumber(IQDevice device) {
        return "006-B3906-00";
    }

    @Override
    public boolean openStore(String applicationId) {
        openedStoreFor = applicationId;
        return true;
    }

    @Override
    protected void registerForRemoteAppEvents(IQApp app) {
        registeredApp = app;
    }

    @Override
    protected void unregisterForRemoteAppEvents(IQApp app) {
    }

    @Override
    protected void registerAppWithBindingService(String applicationId) {
    }

    @Override
    protected void unregisterAppWithBindingService(String applicationId) {
    }
}
