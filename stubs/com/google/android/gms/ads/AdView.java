// Stand-in for the Google Mobile Ads SDK (not served here): a banner view that draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Requests nothing, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}
