package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/*
 * Stand-in for the Samsung Accessory SDK's entry class (the SDK is not on Maven Central): it
 * accepts every device, so initialize never throws.
 */
public class SA {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
