/*
 * Holds app-wide static state (recording flags, capture defaults, paths and one cached
 * interstitial ad) and sizes views by scaling design values given for a 1080x1920 screen to the
 * device's real pixels. The Relative and Linear helpers scale width by widthPixels/1080 and height
 * by heightPixels/1920, while the Vivo helpers scale both from the width. loadInterstitial fills
 * the shared interstitialAd field asynchronously, so readers may still find it null until the load
 * callback runs.
 */
package com.fenvodor.mobilescreenrecorder.Libclasses;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.fenvodor.mobilescreenrecorder.COM_IMPETUS_SplashActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Utilsa {
    public static String flagForFloating;
    public static InterstitialAd interstitialAd;
    public static boolean ssflag = false;
    public static boolean recording = false;
    public static int frameRate = 30;
    public static int resolution = 720;
    public static int bitRate = 8000000;
    public static String video_path;
    public static String im_path;
    public static String gall_path;

    public static void SetUIRelative(Context context, View view, int width, int height) {

        // Multiplying before dividing keeps integer precision. For example, on a 1440x2560 screen,
        // width 540 gives 1440*540/1080 = 720 and height 960 gives 2560*960/1920 = 1280, with any
        // remainder truncated.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * width / 1080),
                (context.getResources().getDisplayMetrics().heightPixels * height / 1920));
        view.setLayoutParams(params);
    }

    public static void SetUILinear(Context context, View view, int width, int height) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * width / 1080),
                (context.getResources().getDisplayMetrics().heightPixels * height / 1920));
        view.setLayoutParams(params);
    }

    public static void SetUILinearVivo(Context context, View view, int width, int height) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * width / 1080),
                (context.getResources().getDisplayMetrics().widthPixels * height / 1080));
        view.setLayoutParams(params);
    }

    public static void SetUIRelativeVivo(Context context, View view, int width, int height) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * width / 1080),
                (context.getResources().getDisplayMetrics().widthPixels * height / 1080));
        view.setLayoutParams(params);
    }

    public static void SetUIRelativeTopMargin(Context context, View view, int width, int height, int topMargin) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * width / 1080),
                (context.getResources().getDisplayMetrics().heightPixels * height / 1920));
        // The top margin is scaled from height pixels over 1920, like the height above.
        params.topMargin = (context.getResources().getDisplayMetrics().heightPixels * topMargin / 1920);
        view.setLayoutParams(params);
    }

    public static void loadInterstitial(Context context) {
        // A load is started only when no ad is cached.
        if (interstitialAd == null) {

            InterstitialAd.load(context, COM_IMPETUS_SplashActivity.fullscreen_preload, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interstitial) {
                    // Caches the ad in the static field so that later calls skip loading while it
                    // is held.
                    interstitialAd = interstitial;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    interstitialAd = null;
                }
            });
        }
    }
}
