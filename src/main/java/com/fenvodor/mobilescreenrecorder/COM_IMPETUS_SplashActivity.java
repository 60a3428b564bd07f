/*
 * Runs the launch screen: it cycles a small progress image, fills the public static ad IDs, flags
 * and colours, and then leads through consent and an app-open ad wait before starting
 * COM_IMPETUS_StartActivity. Values are first read from the "bdcPref" preferences. When a network
 * is up, they are then overwritten from a '#'-separated key$value text fetched with OkHttp and
 * saved back. A successful fetch, a failed one and the offline case each end in next() on the UI
 * thread. next() builds the consent helper with the loaded pubid and then reaches goToMain(),
 * which loads an app-open ad and either waits a fixed delay or runs a countdown.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class COM_IMPETUS_SplashActivity extends Activity {

    /**
     * Rebuilt on every next() call, so it always carries the pubid current at that moment.
     */
    private ConsentSDK consentSDK;
    /**
     * Set from each countdown tick and reset to 0 in goToMain() and onFinish(); the countdown's
     * checks compare it with the starting length in seconds.
     */
    private long secondsRemaining;
    /**
     * Static so other classes can read them without an instance; these initial values are replaced
     * in getOnlineIds() by the cached preference values before any fetch.
     */
    public static String nativeid_Start = "11", fullscreen_preload = "11", nativeid_exit = "11", fullscreen_Start = "11", banner_Previewimg_id = "11", nativeid_Permission = "11", appopen = "ca-app-pub-3940256099942544/3419835294", appopenSplash = "ca-app-pub-3940256099942544/3419835294", fullscreen_Creation = "11", banner_Creation_id = "11", pubid = "11", native_text_color="#FFFFFF", native_button_color="#C1377B", native_bg_color="#403259", nativeid_Setting = "11",StartAdFlagOnline="1",CreationAdFlagOnline="1",isappopen_show_wallpapervidcolle="0",ads_loading_flg="1",ads_loading_flg_all="0";
    /**
     * Countdown length in seconds for the app-open wait; only the fetch changes it, and it is not
     * among the values written back to preferences.
     */
    public static long appopenSplashtime = 30;
    /**
     * The editor is created once in getOnlineIds() and reused by the network callback to write
     * fetched values.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;

    ImageView proimg;
    /**
     * Frames for the progress image, shown in this order.
     */
    int imageArray[] = {R.drawable.p1,
            R.drawable.p2, R.drawable.p3, R.drawable.p4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_impetus_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        proimg = findViewById(R.id.pimg);

        Utilsa.SetUILinear(this, findViewById(R.id.txtlogo), 740, 120);
        Utilsa.SetUILinearVivo(this, findViewById(R.id.logo1), 950, 950);
        Utilsa.SetUIRelative(this, proimg, 210, 30);

        // The Handler binds to the main looper, so the posted runnable may touch views directly.
        final Handler h = new Handler();
        final int delay = 1000; //milliseconds

        // Cycles the progress images once per second
        h.postDelayed(new Runnable() {
            // Index of the next frame to show, kept inside the runnable so it survives between
            // posts.
            int i = 0;

            public void run() {
                proimg.setImageResource(imageArray[i]);
                i++;
                // With four frames the index runs 0, 1, 2, 3 and then wraps back to 0.
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                // The loop reposts itself until this screen is destroyed.
                if (!isDestroyed()) h.postDelayed(this, delay);
            }
        }, delay);
        // Runs right after the animation starts, so the images keep moving while the IDs load.
        getOnlineIds();
    }

    /**
     * Loads the cached values, then refreshes them from the server when a network is available. On
     * success the refreshed values are saved back to "bdcPref". Whatever the outcome of the fetch,
     * next() is reached, and only after the fields have been set, since next() reads pubid.
     */
    private void getOnlineIds() {

        sharedPreferences = getSharedPreferences("bdcPref", 0);
        myEdit = sharedPreferences.edit();
        // Cached values from an earlier successful fetch win over the static defaults; on a first
        // launch the fallbacks given here apply.
        isappopen_show_wallpapervidcolle = sharedPreferences.getString("isappopen_show_wallpapervidcolle", "1");
        ads_loading_flg = sharedPreferences.getString("ads_loading_flg", "1");
        ads_loading_flg_all = sharedPreferences.getString("ads_loading_flg_all", "1");
        banner_Creation_id = sharedPreferences.getString("banner_Creation_id", "1");
        banner_Previewimg_id = sharedPreferences.getString("banner_Previewimg_id", "1");
        CreationAdFlagOnline = sharedPreferences.getString("CreationAdFlagOnline", "1");
        StartAdFlagOnline = sharedPreferences.getString("StartAdFlagOnline", "1");
        fullscreen_Creation = sharedPreferences.getString("fullscreen_Creation", "1");
        fullscreen_preload = sharedPreferences.getString("fullscreen_preload", "1");
        fullscreen_Start = sharedPreferences.getString("fullscreen_Start", "1");
        nativeid_Start = sharedPreferences.getString("nativeid_Start", "1");
        nativeid_Permission = sharedPreferences.getString("nativeid_Permission", "1");
        nativeid_exit = sharedPreferences.getString("nativeid_exit", "1");
        nativeid_Setting = sharedPreferences.getString("nativeid_Setting", "11");
        native_text_color = sharedPreferences.getString("native_text_color", "#ffffff");
        native_button_color = sharedPreferences.getString("native_button_color", "#ff3940");
        native_bg_color = sharedPreferences.getString("native_bg_color", "#34304C");
        appopen = sharedPreferences.getString("appopen", "11");
        appopenSplash = sharedPreferences.getString("appopenSplash", "11");
        pubid = sharedPreferences.getString("pubid", "11");

        // Offline, the fetch is skipped and the cached values are used as they stand.
        if (isNetworkAvailable()) {
            try {
                OkHttpClient client = new OkHttpClient();
                // The file name is built from the package name, so each app package fetches its
                // own text from the same server link.
                String url = getResources().getString(R.string.srv_link) + getPackageName() + "v3.txt";
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // enqueue runs the request off the main thread, and both callbacks arrive on an
                // OkHttp worker thread. That is why next() is always posted back with
                // runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // next() builds a dialog-capable consent helper and may start an activity,
                        // so it has to run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // A non-2xx reply is closed first to release the connection, then handled
                        // exactly like a network failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                        } else {
                            // Each header is written to standard output as name: value, for
                            // debugging only.
                            Headers responseHeaders = response.headers();
                            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }

                            // Entries are separated by '#', each as key$value
                            String res = response.body().string().trim();
                            // For example "pubid$abc#native_bg_color$112233" gives two entries;
                            // pubid becomes "abc" and native_bg_color becomes "#112233".
                            String[] text = res.split("#");

                            for (int i = 0; i < text.length; i++) {

                                // '$' is a regex anchor, so it is escaped to split on the literal
                                // character; a key with no '$' still yields itself as element 0.
                                String id = text[i].split("\\$")[0].trim();
                                // An entry with no value after the '$' is skipped, so the cached
                                // value stays.
                                if (text[i].split("\\$").length < 2) continue;
                                // Keys not listed here fall through and are ignored, and the last
                                // occurrence of a repeated key wins. "key$" is skipped by the
                                // check above, because split drops trailing empty strings.
                                switch (id) {

                                    case "ads_loading_flg":
                                        ads_loading_flg = text[i].split("\\$")[1].trim();
                                        break;
                                    case "ads_loading_flg_all":
                                        ads_loading_flg_all = text[i].split("\\$")[1].trim();
                                        break;
                                    case "CreationAdFlagOnline":
                                        CreationAdFlagOnline = text[i].split("\\$")[1].trim();
                                        break;
                                    case "StartAdFlagOnline":
                                        StartAdFlagOnline = text[i].split("\\$")[1].trim();
                                        break;
                                    case "banner_Creation_id":
                                        banner_Creation_id = text[i].split("\\$")[1].trim();
                                        break;
                                    case "banner_Previewimg_id":
                                        banner_Previewimg_id = text[i].split("\\$")[1].trim();
                                        break;

                                    case "fullscreen_Start":
                                        fullscreen_Start = text[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_Creation":
                                        fullscreen_Creation = text[i].split("\\$")[1].trim();
                                        break;

                                    case "nativeid_Start":
                                        nativeid_Start = text[i].split("\\$")[1].trim();
                                        break;
                                    case "nativeid_Permission":
                                        nativeid_Permission = text[i].split("\\$")[1].trim();
                                        break;

                                    case "nativeid_exit":
                                        nativeid_exit = text[i].split("\\$")[1].trim();
                                        break;
                                    case "nativeid_Setting":
                                        nativeid_Setting = text[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_preload":
                                        fullscreen_preload = text[i].split("\\$")[1].trim();
                                        break;

                                    case "native_text_color":
                                        // The server sends colours without the '#', so it is added
                                        // here; the cached and default values already include it.
                                        native_text_color = "#"+text[i].split("\\$")[1].trim();
                                        break;
                                    case "native_button_color":
                                        native_button_color = "#"+text[i].split("\\$")[1].trim();
                                        break;
                                    case "native_bg_color":
                                        native_bg_color = "#"+text[i].split("\\$")[1].trim();
                                        break;

                                    // Parsed as a whole number of seconds, for example "20" gives
                                    // a 20-second countdown in createTimer().
                                    case "appopenSplashtime":
                                        try {
                                            appopenSplashtime = Integer.parseInt(text[i].split("\\$")[1].trim());
                                        } catch (Exception e) {
                                            // Any value that is not a plain integer falls back to
                                            // a 15-second wait.
                                            appopenSplashtime = 15;
                                        }

                                        break;

                                    case "appopen":
                                        appopen = text[i].split("\\$")[1].trim();
                                        break;

                                    case "appopenSplash":
                                        appopenSplash = text[i].split("\\$")[1].trim();
                                        break;

                                    case "pubid":
                                        pubid = text[i].split("\\$")[1].trim();
                                        break;

                                    case "isappopen_show_wallpapervidcolle":
                                        isappopen_show_wallpapervidcolle = text[i].split("\\$")[1].trim();
                                        break;
                                }

                            }
                            // All fields are written back, fetched or not, so the next launch
                            // starts from this merged set.
                            myEdit.putString("ads_loading_flg", ads_loading_flg);
                            myEdit.putString("ads_loading_flg_all", ads_loading_flg_all);
                            myEdit.putString("isappopen_show_wallpapervidcolle", isappopen_show_wallpapervidcolle);
                            myEdit.putString("banner_Creation_id", banner_Creation_id);
                            myEdit.putString("banner_Previewimg_id", banner_Previewimg_id);
                            myEdit.putString("CreationAdFlagOnline", CreationAdFlagOnline);
                            myEdit.putString("StartAdFlagOnline", StartAdFlagOnline);
                            myEdit.putString("fullscreen_Creation", fullscreen_Creation);
                            myEdit.putString("fullscreen_Start", fullscreen_Start);
                            myEdit.putString("nativeid_Start", nativeid_Start);
                            myEdit.putString("nativeid_Setting", nativeid_Setting);
                            myEdit.putString("fullscreen_preload", fullscreen_preload);
                            myEdit.putString("nativeid_exit", nativeid_exit);
                            myEdit.putString("nativeid_Permission", nativeid_Permission);
                            myEdit.putString("native_text_color", native_text_color);
                            myEdit.putString("native_button_color", native_button_color);
                            myEdit.putString("native_bg_color", native_bg_color);
                            myEdit.putString("appopen", appopen);
                            myEdit.putString("appopenSplash", appopenSplash);
                            myEdit.putString("pubid", pubid);
                            // commit() writes synchronously, which is acceptable here because this
                            // runs on the worker thread, not the UI thread.
                            myEdit.commit();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                        }
                    }
                });

            } catch (Exception e) {
                // If building the request throws, for example on a malformed URL, the screen still
                // moves on with the cached values.
                next();
            }
        } else {
            next();
        }
    }

    /**
     * Decides whether to show the consent check or go straight to goToMain(); it must run after
     * the IDs load, because the helper is built with pubid.
     */
    void next() {
        initConsentSDK(getApplicationContext());
        // The consent check is skipped when consent was already recorded, when offline, or when
        // the user is outside the EEA; any one of these is enough.
        if (isConsentDone() || !isNetworkAvailable() || !ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            goToMain();
        }
        else {
            // After the user answers, the answer is recorded as done so later launches skip the
            // check, the shared dialog is closed, and the flow continues.
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean userPrefersAdFree) {
                    setPref();
                    // The dialog is a static field on ConsentSDK.Builder, so it is dismissed here
                    // rather than through the helper instance.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        }
    }

    /**
     * Starts an app-open ad load with this activity and then chooses how long to wait before
     * leaving the splash.
     */
    public void goToMain() {
        secondsRemaining = 0;
        // When an ad is already held, removeAppOpenContext is called on the manager before the new
        // load is requested.
        if (((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.removeAppOpenContext();
        }
        ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);

        // "11" marks an unset splash ad ID; any other value runs the countdown that waits for the
        // ad.
        if (!appopenSplash.equalsIgnoreCase("11")) {
            createTimer(appopenSplashtime);
        } else {
            // Without a splash ad ID there is no countdown, only a fixed pause of 5 × 600 = 3000
            // ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    nextActivity();
                }
            }, 5 * 600);
        }
    }

    /**
     * Asks Utilsa to load an interstitial ahead of the next screen, then starts
     * COM_IMPETUS_StartActivity; this activity is not finished here.
     */
    private void nextActivity() {
        Utilsa.loadInterstitial(getApplicationContext());
        startActivity(new Intent(COM_IMPETUS_SplashActivity.this, COM_IMPETUS_StartActivity.class));
    }

    /**
     * Ticks once a second for the given number of seconds and leaves early as soon as one of its
     * checks decides. The checks are, in order: no network, a failed ad load, or an ad ready to
     * show. Whichever leaves first calls cancel(), so onFinish() does not also try to show an ad.
     */
    private void createTimer(final long seconds) {
        final CountDownTimer countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds; with 28,500 ms left this gives 28 + 1 = 29.
                secondsRemaining = (millisUntilFinished / 1000) + 1;
                // Checks run only once the count drops below the starting value, so a tick that
                // still rounds to the full length does nothing. With seconds = 30, 29 is the first
                // value that counts.
                if ((secondsRemaining < seconds) && (!isNetworkAvailable())) {
                    MyApplication.needToShow = false;
                    nextActivity();
                    cancel();
                } else if ((secondsRemaining < seconds) && (((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd())) {
                    MyApplication.needToShow = false;
                    ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd = false;
                    nextActivity();
                    cancel();
                } else if ((secondsRemaining < seconds) && (((MyApplication) getApplication()).appOpenAdManager.isAdAvailable())) {
                    Application application = getApplication();

                    // This branch covers an application object that is not MyApplication; in that
                    // case the user moves on without an ad.
                    if (!(application instanceof MyApplication)) {
                        MyApplication.needToShow = false;
                        nextActivity();
                        cancel();
                    } else {
                        ((MyApplication) application).showAdIfAvailable(
                                COM_IMPETUS_SplashActivity.this,
                                new MyApplication.OnShowAdCompleteListener() {
                                    @Override
                                    public void onShowAdComplete() {
                                        MyApplication.needToShow = false;
                                        nextActivity();
                                    }
                                });
                        // Cancelled straight after the show request, so no further ticks or
                        // onFinish() run while the ad is on screen.
                        cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                Application application = getApplication();
                if (!(application instanceof MyApplication)) {
                    MyApplication.needToShow = false;
                    nextActivity();
                    return;
                }
                ((MyApplication) application).showAdIfAvailable(
                        COM_IMPETUS_SplashActivity.this,
                        new MyApplication.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                MyApplication.needToShow = false;
                                nextActivity();
                            }
                        });
            }
        };
        countDownTimer.start();
    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a new consent helper with the privacy link from resources and the current pubid; the
     * builder runs against this activity.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(pubid)
                .build();
    }

    /**
     * Records in "consentpreff" that consent was answered; apply() writes in the background, which
     * is fine because nothing reads it again during this launch.
     */
    void setPref() {
        SharedPreferences sharedPref = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * False until setPref() has run once; it is read from the same file and key that setPref()
     * writes.
     */
    boolean isConsentDone() {
        SharedPreferences sharedPref = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isDone", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
