// Stand-in for the Google Mobile Ads SDK (not served here): a network that always fills.
package com.google.android.gms.ads;

import android.os.Bundle;

/** One ad request; the stand-in network fills every request alike, whatever extras it carries. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
