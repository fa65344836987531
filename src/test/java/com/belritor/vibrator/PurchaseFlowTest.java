package com.belritor.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.belritor.vibrator.app.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class PurchaseFlowTest extends AppTestCase {

    /** Clicks the no-ads button and waits until the background connection has finished. */
    private void buyNoAds() {
        click(120);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        waitUntil(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
    }

    private int noAdsVisibility() {
        return activity.findViewById(120).getVisibility();
    }

    @Test
    public void unpaidTheBillingFlowComesBackCancelled() {
        start();
        buyNoAds();

        // A cancelled flow is logged as an analytics event and leaves the button shown, with no
        // toast.
        assertTrue(logs("FirebaseAnalytics").contains("IAB_PURCHASE_CANCELED"));
        assertFalse(Prefs.isPurchased(activity));
        assertEquals(View.VISIBLE, noAdsVisibility());
        assertNull(latestToast());
    }

    @Test
    public void aCompletedPurchaseIsStoredAcknowledgedAndHidesTheButton() {
        BillingClient.completePurchases(true);
        start();
        buyNoAds();

        assertTrue(Prefs.isPurchased(activity));
        assertTrue(logs("FirebaseAnalytics").contains("IAB_PURCHASE_ACKNOWLEDGED"));
        assertEquals(activity.getString(R.string.purchase_msg_thanks), latestToast());
        assertEquals(View.GONE, noAdsVisibility());
    }

    @Test
    public void aLostPurchaseIsRecoveredWithoutANewBillingFlow() {
        BillingClient.completePurchases(true);
        start();
        buyNoAds();
        Prefs.setPurchased(app, false);

        start();
        assertEquals(View.VISIBLE, noAdsVisibility());
        // The second attempt finds the product in history, so IAB_PURCHASE is logged only once
        // over both attempts, and the recovery shows its own toast.
        buyNoAds();

        assertTrue(Prefs.isPurchased(activity));
        assertEquals(activity.getString(R.string.purchase_msg_recovered), latestToast());
        assertEquals(View.GONE, noAdsVisibility());
        assertEquals(1, Collections.frequency(logs("FirebaseAnalytics"), "IAB_PURCHASE"));
        assertTrue(logs("FirebaseAnalytics").contains("IAB_RECOVER"));
    }
}
