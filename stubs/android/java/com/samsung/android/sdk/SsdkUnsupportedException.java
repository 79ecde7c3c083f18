package com.samsung.android.sdk;

/*
 * Stand-in for the Samsung Accessory SDK's exception (the SDK is not on Maven Central). The type
 * tells why the SDK can't be used: 0 vendor, 1 device not supported, 2 not installed, 3 update
 * required, 4 update recommended.
 */
public class SsdkUnsupportedException extends Exception {

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
