// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

public class AdSettings {
    /** The stand-in network serves every device alike. */
    public static void addTestDevice(String deviceHash) {
    }
}
