/*
 * Holds app-wide ad state. The application creates one AppOpenAdManager, and showAdIfAvailable
 * passes straight through to it. The manager loads at most one app-open ad at a time for the
 * splash unit id and records whether the last load failed. It shows a loaded ad once and calls the
 * given listener when the ad is dismissed, fails to show, or is absent. needToShow is set just
 * before an ad is shown.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class MyApplication extends Application {

    /** True while a full-screen ad is on screen. */
    public static boolean needToShow = false;
    public AppOpenAdManager appOpenAdManager;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager();
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /** Loads and shows the splash's app-open ad, one at a time. */
    public class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd = false;
        public boolean isFaildLoadingAd = false;

        public void loadAd(Context context) {
            // Returns while a request is pending or an ad is held, so repeated calls never stack
            // requests or replace a loaded ad.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            // Reset on each attempt, so the flag reports only the latest load.
            isFaildLoadingAd = false;
            AppOpenAd.load(context, COM_IMPETUS_SplashActivity.appopenSplash, ConsentSDK.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoadingAd = false;
                    // appOpenAd stays null, so the next loadAd call can try again.
                    isFaildLoadingAd = true;
                }
            });
        }

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public boolean isFaildLoadingAd() {
            return isFaildLoadingAd;
        }

        public void removeAppOpenContext() {
            // Drops a loaded ad without showing it, so the next loadAd fetches a fresh one.
            appOpenAd = null;
        }

        /** Shows the loaded ad and reports when it closes or fails; with no ad, reports at once. */
        public void showAdIfAvailable(Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            // With no ad the listener runs here at once; otherwise one of the callbacks below runs
            // it.
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete();
                return;
            }
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Cleared before the listener runs, so an ad is shown at most once and
                    // isAdAvailable is false inside the listener.
                    appOpenAd = null;
                    onShowAdCompleteListener.onShowAdComplete();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    onShowAdCompleteListener.onShowAdComplete();
                }
            });
            // Set before show so the flag is already true while the ad's screen opens.
            MyApplication.needToShow = true;
            appOpenAd.show(activity);
        }
    }
}
