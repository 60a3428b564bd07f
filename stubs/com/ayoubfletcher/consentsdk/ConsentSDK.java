// Stand-in for the consent library (not served here): asks the user once in a dialog that links
// the privacy policy, and tells EEA users apart by the device locale's country.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

public class ConsentSDK {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;
    private final String privacyPolicy;

    private ConsentSDK(Context context, String privacyPolicy) {
        this.context = context;
        this.privacyPolicy = privacyPolicy;
    }

    public abstract static class ConsentCallback {
        public abstract void onResult(boolean userPrefersAdFree);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return EEA.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /** Shows the consent dialog; either answer keeps ads and is reported as not ad-free. */
    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(false);
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your privacy")
                .setMessage("We show ads. Privacy policy: " + privacyPolicy)
                .setPositiveButton("Show relevant ads", answer)
                .setNegativeButton("Show less relevant ads", answer)
                .setCancelable(false)
                .show();
    }

    public static class Builder {
        public static AlertDialog dialog;
        private final Context context;
        private String privacyPolicy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyPolicy);
        }
    }
}
