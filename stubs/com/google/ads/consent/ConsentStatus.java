/*
 * Stand-in for the Google Consent SDK's ConsentStatus, which can't be reached here.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
