// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

/** Any ad of the network. */
public interface Ad {
}
