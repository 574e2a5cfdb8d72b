// Stand-in for the Facebook Audience Network SDK (not served here): a network that always fills.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** A banner; once loaded it shows a line saying it is a stand-in ad. */
public class AdView extends TextView implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        post(() -> setText("Stand-in banner ad: no ad network is reached"));
    }

    public void destroy() {
        setText("");
    }
}
