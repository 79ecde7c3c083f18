package com.google.android.gms.common;

import android.content.Context;

/*
 * Stand-in for GoogleApiAvailability's Play services check: Google Play services can't be had
 * here (the real check answers SERVICE_MISSING and needs the merged library manifests), so it
 * answers SUCCESS and the start-up flow goes on.
 */
public class GoogleApiAvailabilityStandIn {

    private static final GoogleApiAvailabilityStandIn INSTANCE = new GoogleApiAvailabilityStandIn();

    public static GoogleApiAvailabilityStandIn getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
