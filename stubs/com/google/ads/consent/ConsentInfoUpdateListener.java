/*
 * Stand-in for the Google Consent SDK's ConsentInfoUpdateListener, which can't be reached here.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
