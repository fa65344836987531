/*
 * Asks the consent library for the user's status, then either shows the consent dialog or settles
 * the stored choices and syncs analytics. requestConsent sends an update request, and its listener
 * decides what to do. It opens GdprDialog when the request is in, or may be in, the EEA and the
 * status is UNKNOWN. Outside the EEA it fills UNKNOWN choices with PERSONALIZED. Every other path,
 * failure included, turns analytics collection on or off from the stored analytics choice. All
 * state lives in Prefs, which ConsentChoice and the dialogs share.
 */
package app.gdpr;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belritor.vibrator.app.Prefs;
import com.belritor.vibrator.ui.MainActivity;

public final class ConsentManager {
    public static void requestConsent(final MainActivity activity) {
        String publisherId = "pub-0000000000000000";
        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // Inside or possibly inside the EEA, a known status falls through to the
                    // analytics update without touching stored choices. Only UNKNOWN returns
                    // early, which leaves analytics as it was.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showConsentDialog(activity);
                        return;
                    }
                } else {
                    // Outside the EEA, any choice still UNKNOWN defaults to PERSONALIZED, but a
                    // stored choice is never overwritten.
                    applyDefaultConsent(activity);
                }
                updateAnalytics(activity);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                updateAnalytics(activity);
            }
        });
    }

    private static void applyDefaultConsent(MainActivity activity) {
        // Set default consent values
        if (Prefs.getFirebaseConsent(activity) == ConsentStatus.UNKNOWN) {
            Prefs.setFirebaseConsent(activity, ConsentStatus.PERSONALIZED);
        }
        if (Prefs.getAdmobConsent(activity) == ConsentStatus.UNKNOWN) {
            Prefs.setAdmobConsent(activity, ConsentStatus.PERSONALIZED);
        }
    }

    public static void showConsentDialog(MainActivity activity) {
        // Mark consent status as unknown
        Prefs.setFirebaseConsent(activity, ConsentStatus.UNKNOWN);

        // Show dialog
        GdprDialog dialog = new GdprDialog(activity);
        dialog.show();
    }

    private static void updateAnalytics(MainActivity activity) {
        ConsentStatus consent = Prefs.getFirebaseConsent(activity);
        // Only PERSONALIZED enables collection; UNKNOWN and NON_PERSONALIZED both disable it.
        boolean hasConsent = consent == ConsentStatus.PERSONALIZED;
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(hasConsent);
    }
}
