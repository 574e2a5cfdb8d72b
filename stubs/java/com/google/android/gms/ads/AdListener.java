// Stand-in for the Google Mobile Ads SDK (not served here): a network that always fills.
package com.google.android.gms.ads;

/**
 * Ad events. Each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
