// Stand-in for the Google Mobile Ads SDK (not served here): a network that always fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The stand-in network needs no set-up. */
    public static void initialize(Context context) {
    }
}
