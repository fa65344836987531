/*
 * Runs the in-app purchase of vibrator_pro on top of BackgroundTask: a progress dialog is shown,
 * the worker thread opens a BillingClient connection and waits while callbacks chain from setup to
 * purchase history to product details, and onPostExecute then reports the result or opens the Play
 * purchase screen. Callbacks reach the waiting thread only through the volatile flags and
 * errorCode. A product found in the purchase history is restored into Prefs instead of being
 * bought again. The purchase screen's outcome arrives later in onPurchasesUpdated, which stores,
 * acknowledges and announces it.
 */
package app.billing;

import android.app.ProgressDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belritor.vibrator.R;
import com.belritor.vibrator.app.AnalyticsLogger;
import com.belritor.vibrator.app.Prefs;
import com.belritor.vibrator.ui.MainActivity;
import com.belritor.vibrator.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFlow extends BackgroundTask implements PurchasesUpdatedListener {

    /**
     * Set to true when a callback chain ends, successfully or not; doInBackground polls it, and
     * callbacks assign it after failed and errorCode so the waiting thread sees their final
     * values.
     */
    private volatile boolean finished = false;
    private volatile boolean alreadyOwned = false;
    private volatile boolean failed = false;
    /**
     * Step tag appended to the IAB_PURCHASE_ERROR_ event: 0 connect threw, 1_ setup, 2 disconnect,
     * 3_ history, 4_ product query, 5 product missing; prefixed tags add the response code, so
     * setup returning 3 logs IAB_PURCHASE_ERROR_1_3.
     */
    private volatile String errorCode = "";

    /**
     * Same object as the base class activity, kept as MainActivity to reach updateNoAdsVisibility.
     */
    private final MainActivity activity;
    private ProgressDialog progressDialog;
    private BillingClient billingClient;
    /**
     * Filled only by querySkuDetails when the product is found; onPostExecute needs it to open the
     * purchase screen.
     */
    private SkuDetails proSkuDetails;

    public PurchaseFlow(MainActivity activity) {
        super(activity);
        this.activity = activity;
        AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_INIT");
    }

    // Purchases.

    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams params = builder.build();

        // The result is only logged; Prefs already holds the purchase before acknowledgment, so a
        // failed acknowledgment does not undo it locally.
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_ACKNOWLEDGED");
                } else {
                    AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_ERROR_8_" + billingResult.getResponseCode());
                }
            }
        });
    }

    // Starts the connection with Google Play.

    private void startConnection() {

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Registers this object so results of launchBillingFlow come back through
        // onPurchasesUpdated.
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Success continues the chain; finished stays false until history or product
                    // details answer.
                    queryPurchaseHistory();
                } else {
                    failed = true;
                    errorCode = "1_" + billingResult.getResponseCode();
                    finished = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect at any point marks the whole flow failed with code 2.
                failed = true;
                errorCode = "2";
                finished = true;
            }
        });
    }

    private void querySkuDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add("vibrator_pro");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    failed = true;
                    errorCode = "4_" + billingResult.getResponseCode();
                } else {
                    // Look for vibrator_pro product.
                    for (SkuDetails skuDetail : skuDetailsList) {
                        // Keeps the last match if the list repeats the product; an empty list
                        // leaves proSkuDetails null and yields code 5.
                        if (skuDetail.getSku().equals("vibrator_pro")) {
                            proSkuDetails = skuDetail;
                        }
                    }
                    if (proSkuDetails == null) {
                        errorCode = "5";
                        failed = true;
                    } else {
                        failed = false;
                    }
                }

                finished = true;
            }
        });
    }

    private void queryPurchaseHistory() {

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    failed = true;
                    errorCode = "3_" + billingResult.getResponseCode();
                    finished = true;

                } else {
                    // Invalidate current purchase.
                    Prefs.setPurchased(activity, false);

                    // Already purchased? Recover the purchase.
                    if (purchasesList != null) {
                        // The stored flag was cleared just before, so it ends true only if the
                        // history holds vibrator_pro; a history error leaves the stored flag
                        // unchanged.
                        for (PurchaseHistoryRecord purchase : purchasesList) {

                            if (purchase.getSku().equals("vibrator_pro")) {
                                Prefs.setPurchased(activity, true);
                                alreadyOwned = true;
                            }
                        }
                    }

                    // An owned product ends the flow here without querying product details;
                    // otherwise querySkuDetails sets finished.
                    if (alreadyOwned) {
                        failed = false;
                        finished = true;
                    } else {
                        querySkuDetails();
                    }
                }
            }
        });
    }

    /**
     * Callback after a product has been purchased.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // positive turns true for any entry of an OK result, pending or other products included,
        // and drives the thanks toast; purchased needs vibrator_pro in PURCHASED state and drives
        // storing and acknowledgment, so one pending vibrator_pro purchase shows thanks but stores
        // nothing.
        boolean purchased = false;
        boolean positive = false;
        String purchaseToken = "";

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {

                String sku = purchase.getSku();
                String token = purchase.getPurchaseToken();
                positive = true;

                if (sku.equals("vibrator_pro")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Prefs.setPurchased(activity, true);
                    // With several matching entries only the last token is acknowledged.
                    purchaseToken = token;
                    purchased = true;
                }
            }

            if (purchased) {
                // Acknowledge.
                acknowledgePurchase(purchaseToken);
                AnalyticsLogger.logEvent(activity, "IAB_PURCHASE");
            }
            if (positive) {
                ToastHelper.showToastRes(activity, R.string.purchase_msg_thanks, ToastHelper.ToastType.TOAST_SUCCESS);
            } else {
                // Reached for an OK result with an empty list.
                AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_ERROR_6");
                ToastHelper.showToastRes(activity, R.string.msg_error, ToastHelper.ToastType.TOAST_ERROR);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_CANCELED");
        } else {
            // Also reached for an OK result whose list is null, logging the OK code under error 7.
            AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_ERROR_7_" + billingResult.getResponseCode());
            ToastHelper.showToastRes(activity, R.string.msg_error, ToastHelper.ToastType.TOAST_ERROR);
        }

        // Update ads.
        activity.updateNoAdsVisibility();
    }

    @Override
    protected void doInBackground() {

        try {
            // Only exceptions thrown synchronously while building or connecting land here as code
            // 0; later failures arrive through the listeners.
            startConnection();
        } catch (Exception e) {
            failed = true;
            errorCode = "0";
            finished = true;
        }

        // Blocks the worker thread, checking every 100 ms, until a callback sets finished;
        // interrupts are ignored, and onPostExecute cannot run before this returns, so the dialog
        // stays up meanwhile.
        while (!finished) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onPostExecute() {

        // The dialog exists because BackgroundTask runs onPreExecute before this.
        progressDialog.cancel();

        if (failed) {
            ToastHelper.showToastRes(activity, R.string.msg_error, ToastHelper.ToastType.TOAST_ERROR);
            AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_ERROR");
            AnalyticsLogger.logEvent(activity, "IAB_PURCHASE_ERROR_" + errorCode);
        } else {
            if (alreadyOwned) {
                AnalyticsLogger.logEvent(activity, "IAB_RECOVER");
                ToastHelper.showToastRes(activity, R.string.purchase_msg_recovered, ToastHelper.ToastType.TOAST_SUCCESS);
                activity.updateNoAdsVisibility();
            }
        }

        // Start purchase.
        if (finished && !failed && !alreadyOwned) {
            // Reached only after the product was found: finished is true once doInBackground
            // returns, and the only path leaving failed false without alreadyOwned is
            // querySkuDetails setting proSkuDetails, so it is non-null here.
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(proSkuDetails);
            BillingFlowParams purchaseParams = builder.build();
            // The outcome is delivered to onPurchasesUpdated, not returned here.
            billingClient.launchBillingFlow(activity, purchaseParams);
        }
    }

    @Override
    protected void onPreExecute() {
        String message = activity.getResources().getString(R.string.msg_loading);
        // Indeterminate dialog with an empty title, cancelled in onPostExecute.
        progressDialog = ProgressDialog.show(activity, "", message, true);
        progressDialog.show();
    }
}
