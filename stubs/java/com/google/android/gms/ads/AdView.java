// Stand-in for the Google Mobile Ads SDK (not served here): a network that always fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A banner; once loaded it shows a line saying it is a stand-in ad. */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        post(() -> setText("Stand-in banner ad: no ad network is reached"));
    }
}
