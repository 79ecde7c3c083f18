package com.samsung.android.sdk.accessory;

/*
 * Stand-in for the Samsung Accessory SDK's peer agent (the SDK is not on Maven Central): the app
 * on a watch, with the watch it runs on.
 */
public class SAPeerAgent {

    private final SAPeerAccessory accessory;

    public SAPeerAgent(SAPeerAccessory accessory) {
        this.accessory = accessory;
    }

    public SAPeerAccessory getAccessory() {
        return accessory;
    }
}
