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

/**
 * Static holder shared app-wide; the recording fields and the cached interstitial have one value
 * per process, not per screen.
 */
public class Utilsa {
    public static String flagForFloating;
    public static InterstitialAd interstitialAd;
    public static boolean ssflag = false;
    public static boolean bolflag = false;
    public static int frameRate = 30;
    public static int resolution = 720;
    public static int bitRate = 8000000;
    public static String video_path;
    public static String im_path;
    public static String gall_path;

    /**
     * Scales sizes designed on a 1080x1920 canvas to the real display; for example, 540 on a
     * 720px-wide screen gives 720*540/1080 = 360. Integer division truncates toward zero.
     */
    public static void SetUIRelative(Context context, View view, int margintop, int marginelwt) {

        RelativeLayout.LayoutParams uiparam05 = new RelativeLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * margintop / 1080),
                (context.getResources().getDisplayMetrics().heightPixels * marginelwt / 1920));
        view.setLayoutParams(uiparam05);
    }

    public static void SetUILinear(Context context, View view, int margintop, int marginelwt) {

        LinearLayout.LayoutParams uiparam05 = new LinearLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * margintop / 1080),
                (context.getResources().getDisplayMetrics().heightPixels * marginelwt / 1920));
        view.setLayoutParams(uiparam05);
    }

    /**
     * Both sizes scale by screen width alone, so the view keeps its designed aspect ratio; for
     * example, 300x300 on a 720px-wide screen stays square at 200x200.
     */
    public static void SetUILinearVivo(Context context, View view, int margintop, int marginelwt) {

        LinearLayout.LayoutParams uiparam05 = new LinearLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * margintop / 1080),
                (context.getResources().getDisplayMetrics().widthPixels * marginelwt / 1080));
        view.setLayoutParams(uiparam05);
    }

    public static void SetUIRelativeVivo(Context context, View view, int margintop, int marginelwt) {

        RelativeLayout.LayoutParams uiparam05 = new RelativeLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * margintop / 1080),
                (context.getResources().getDisplayMetrics().widthPixels * marginelwt / 1080));
        view.setLayoutParams(uiparam05);
    }

    public static void SetUIRelativeTopMargin(Context context, View view, int margintop, int marginelwt, int topmargin) {

        RelativeLayout.LayoutParams uiparam05;
        uiparam05 = new RelativeLayout.LayoutParams(
                (context.getResources().getDisplayMetrics().widthPixels * margintop / 1080),
                (context.getResources().getDisplayMetrics().heightPixels * marginelwt / 1920));
        // The top margin is scaled from height pixels over 1920, like the height above.
        uiparam05.topMargin = (context.getResources().getDisplayMetrics().heightPixels * topmargin / 1920);
        view.setLayoutParams(uiparam05);
    }

    public static void loadInterstitial(Context context) {
        // A new load starts only when nothing is cached. A load still in flight is not tracked, so
        // calls made before it finishes each start another request.
        if (interstitialAd == null) {

            InterstitialAd.load(context, COM_IMPETUS_SplashActivity.fullscreen_preload, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interstitial) {
                    // The ad stays cached until other code clears this field; while it is set,
                    // later calls load nothing.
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
