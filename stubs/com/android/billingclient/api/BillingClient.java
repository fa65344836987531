/*
 * Stand-in for Google Play Billing's BillingClient, which can't be reached here. It takes no
 * payment: a billing flow comes back cancelled, unless a test's own call to completePurchases has
 * told it to complete purchases. The products bought through it and the tokens it issued are kept
 * in its own SharedPreferences file, as the store keeps a device's purchase history.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class BillingClient {
    private static final int ITEM_NOT_OWNED = 8;

    private static volatile boolean completePurchases;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** For tests only: whether a billing flow completes its purchase instead of being cancelled. */
    public static void completePurchases(boolean complete) {
        completePurchases = complete;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK at once on the calling thread and never calls onBillingServiceDisconnected,
        // whereas the library binds to the Play service and answers later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String sku : read("bought")) {
            records.add(new PurchaseHistoryRecord(sku));
        }
        historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!completePurchases) {
            // Calls the listener before returning and shows no purchase screen, unlike the
            // library, which opens the store's purchase screen and reports the result afterwards.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            String sku = params.skuDetails.getSku();
            String token = UUID.randomUUID().toString();
            add("bought", sku);
            add("tokens", token);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase(sku, token)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        boolean issued = read("tokens").contains(params.purchaseToken);
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(issued ? BillingResponseCode.OK : ITEM_NOT_OWNED));
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("billing_store", Context.MODE_PRIVATE);
    }

    private Set<String> read(String key) {
        return new HashSet<>(store().getStringSet(key, Collections.<String>emptySet()));
    }

    private void add(String key, String value) {
        Set<String> values = read(key);
        values.add(value);
        store().edit().putStringSet(key, values).commit();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in never leaves a purchase pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
