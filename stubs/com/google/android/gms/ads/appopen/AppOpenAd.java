// Stand-in for the Google Mobile Ads SDK (not served here): an app-open ad.
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * load ignores unit ID and request, succeeding whenever online; the real SDK fetches ads.
 */
public class AppOpenAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, final AppOpenAdLoadCallback callback) {
        answer(context, new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new AppOpenAd());
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
