// Stand-in for the Google Mobile Ads SDK (not served here): a network that always fills.
package com.google.android.gms.ads;

/**
 * Ad events, under the names the app overrides: j() loaded, k() opened, f() closed, i() the
 * user left the app. Each does nothing unless overridden.
 */
public abstract class AdListener {
    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void i() {
    }

    public void j() {
    }

    public void k() {
    }
}
