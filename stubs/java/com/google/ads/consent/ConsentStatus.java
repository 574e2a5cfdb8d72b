// Stand-in for the Google consent SDK (not served here): answers from the device locale and stored status.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
