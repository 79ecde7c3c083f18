package com.samsung.android.sdk.accessory;

/*
 * Stand-in for the Samsung Accessory SDK's peer device (the SDK is not on Maven Central): the
 * watch's address and product id.
 */
public class SAPeerAccessory {

    private final String address;
    private final String productId;

    public SAPeerAccessory(String address, String productId) {
        this.address = address;
        this.productId = productId;
    }

    public String getAddress() {
        return address;
    }

    public String getProductId() {
        return productId;
    }
}
