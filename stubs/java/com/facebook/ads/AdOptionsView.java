// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The "AdChoices" mark of a native ad. */
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setText("AdChoices");
    }
}
