// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

/** An error the network reports; the stand-in network never fails. */
public class AdError {
}
