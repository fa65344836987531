/*
 * Stand-in for Google Play Billing's PurchaseHistoryRecord, which can't be reached here.
 */
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
