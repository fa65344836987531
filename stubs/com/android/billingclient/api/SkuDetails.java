/*
 * Stand-in for Google Play Billing's SkuDetails, which can't be reached here.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    /**
     * Takes the id itself; the library's constructor parses a JSON string.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
