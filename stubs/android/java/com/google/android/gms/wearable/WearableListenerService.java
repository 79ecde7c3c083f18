package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/*
 * Stand-in for Play services' WearableListenerService (Google Play services can't be had here): the
 * data layer (DataLayerStandIn) creates the declared service and hands it the messages its intent
 * filter names.
 */
public abstract class WearableListenerService extends Service {

    void attach(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}
