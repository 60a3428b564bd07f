// Stand-in for the Google Mobile Ads SDK (not served here): the part that interstitial and
// app-open ads share. A load answers on the main thread, failing when the device has no active
// network; show() reports the ad shown at once and dismissed on the next turn of the main loop.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shown = callback;
        // With no callback nothing happens, though the SDK would still show the ad.
        if (shown == null) {
            return;
        }
        shown.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Runs loaded, or failed with the error, on the main thread. */
    protected static void answer(Context context, final Runnable loaded, final Runnable failed) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(network != null && network.isConnected() ? loaded : failed);
    }
}
