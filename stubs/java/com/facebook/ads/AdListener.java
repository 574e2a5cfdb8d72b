// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

/** Events every ad reports. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
