// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** The stand-in network needs no set-up. */
    public static void initialize(Context context) {
    }
}
