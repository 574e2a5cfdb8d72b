// Stand-in for the Google Mobile Ads SDK (not served here): the class that names AdMob's extras.
package com.google.ads.mediation.admob;

/** Only its class is used: as the key of the network extras in an AdRequest. */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
