/*
 * Shows the app's saved recordings and screenshots as two thumbnail grids, with a pair of tab
 * buttons switching between them. onCreate scans the "Screen Recorder" folder for .mp4 files and
 * the "ScreenShots" folder for .webp files under the storage root held in
 * COM_IMPETUS_StartActivity.spath. The results fill two static path lists that the grid adapters
 * read directly. Tapping a thumbnail may first show a full-screen interstitial, on alternate
 * accepted taps counted by a static counter that both grids share. The matching preview screen
 * opens once the ad is dismissed, fails or is skipped, and a bottom banner is created once and
 * shown only while the visible list has at least four items.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class COM_IMPETUS_CreationActivity extends Activity {

    /**
     * Set to this activity in onCreate and passed to both adapters as their context.
     */
    public static Context cn1;
    public static String path;
    public static String path1;
    /**
     * Static, so the lists outlive the activity; each onCreate clears and refills them through
     * getfiles and getfiles1, and the adapters and click handlers read them by position.
     */
    public static ArrayList<String> videoPaths = new ArrayList<String>();
    public static ArrayList<String> screenshotPaths = new ArrayList<String>();
    ImageView video, ssbtn;
    /**
     * grid2 shows the videos and grid1 the screenshots; the tab handlers toggle which of the two
     * is visible.
     */
    GridView grid2;
    GridView grid1;
    /**
     * A single empty-state image shared by both tabs; each tab click sets it from the size of the
     * list that tab shows.
     */
    private static ImageView nodata2;
    private static FrameLayout adContainerView;
    public static String CreationAdFlagOnline = "1";
    /**
     * Counts accepted thumbnail taps across both grids, and an even value sends the tap through
     * the ad path. Starting from 0, taps one, three and five go through ads while taps two and
     * four open the preview directly. Being static, it carries over into later instances of the
     * activity.
     */
    public static int CreationAdFlag = 0;
    AdView adView;
    ImageView nodata1;
    /**
     * Minimum gap in milliseconds between accepted thumbnail taps, measured against
     * mLastClickTime.
     */
    public static final int NEXT_CLICK_TIME = 1500;
    /**
     * elapsedRealtime of the last accepted tap, shared by both grids, so a tap on either grid
     * blocks the other for the same gap.
     */
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_impetus_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cn1 = this;

        grid2 = findViewById(R.id.grid2);
        grid1 = findViewById(R.id.grid1);
        video = findViewById(R.id.video);
        ssbtn = findViewById(R.id.ss);
        // nodata2 must be looked up before getfiles runs, because getfiles sets its visibility.
        nodata2 = findViewById(R.id.nodata2);
        adContainerView = findViewById(R.id.ad_view_container);

        ssbtn.setImageResource(R.drawable.screenshots_unpress);
        video.setImageResource(R.drawable.video_press);

        // Built from the storage root held statically by the start screen; getfiles creates the
        // folder if it is absent before listing it.
        path = COM_IMPETUS_StartActivity.spath + "/Screen Recorder/";
        getfiles(path);

        // The adapter keeps a reference to the same static list rather than a copy, so its count
        // and items follow whatever getfiles left in it.
        CreationAdapter adapter = new CreationAdapter(cn1, videoPaths);
        grid2.setAdapter(adapter);

        path1 = COM_IMPETUS_StartActivity.spath + "/ScreenShots/";
        getfiles1(path1);

        CreationAdapter adapter1 = new CreationAdapter(cn1, screenshotPaths);
        grid1.setAdapter(adapter1);

        // The startup banner decision uses the video count because the video tab is drawn as
        // selected on entry. For example, with three recordings the container stays gone, and with
        // four the banner loads.
        if (videoPaths.size()>=4)
        {
            loadBanner();
            adContainerView.setVisibility(View.VISIBLE);
        }
        else
            adContainerView.setVisibility(View.GONE);

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssbtn.setImageResource(R.drawable.screenshots_unpress);
                video.setImageResource(R.drawable.video_press);
                grid1.setVisibility(View.GONE);
                grid2.setVisibility(View.VISIBLE);
                Log.i("TAG11111", "onClick: "+videoPaths.size());
                // The empty-state image is reset on each switch because both tabs share nodata2,
                // and getfiles only set it for videos.
                if (videoPaths.size() != 0) {
                    nodata2.setVisibility(View.GONE);
                } else {
                    nodata2.setVisibility(View.VISIBLE);
                }
                // Each tab switch calls loadBanner again, which creates and loads the AdView
                // only the first time.
                if (videoPaths.size()>=4)
                {
                    loadBanner();
                    adContainerView.setVisibility(View.VISIBLE);
                }
                else
                    adContainerView.setVisibility(View.GONE);
            }
        });

        ssbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssbtn.setImageResource(R.drawable.screenshots_press);
                video.setImageResource(R.drawable.video_unpress);
                grid1.setVisibility(View.VISIBLE);
                grid2.setVisibility(View.GONE);
                Log.i("TAG1111", "onClick: "+screenshotPaths.size());
                if (screenshotPaths.size() != 0) {
                    nodata2.setVisibility(View.GONE);
                } else {
                    nodata2.setVisibility(View.VISIBLE);
                }
                // Same four-item rule as the video tab, applied to the screenshot count; once
                // created, the banner is only hidden or shown, never reloaded.
                if (screenshotPaths.size()>=4)
                {
                    loadBanner();
                    adContainerView.setVisibility(View.VISIBLE);
                }
                else
                    adContainerView.setVisibility(View.GONE);
            }

        });


        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Debounce: with a tap accepted at 10000 ms, a tap at 11000 ms is dropped (1000 <
                // 1500), and one at 11600 ms is accepted and becomes the new mark.
                if (SystemClock.elapsedRealtime() - mLastClickTime < NEXT_CLICK_TIME){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // When the splash screen's flag is "0", the counter is reset on each tap, so every
                // tap goes through the ad path instead of every other one.
                if (COM_IMPETUS_SplashActivity.CreationAdFlagOnline.equalsIgnoreCase("0")) {
                    CreationAdFlag = 0;
                }
                if (CreationAdFlag % 2 == 0) {
                    try {
                        // The first choice is the interstitial cached in Utilsa. When
                        // fullscreen_Creation equals "11", ignoring case, the ad path is skipped
                        // here and in the else branch.
                        if (Utilsa.interstitialAd != null && !COM_IMPETUS_SplashActivity.fullscreen_Creation.equalsIgnoreCase("11")) {
                            MyApplication.needToShow = true;
                            // Both dismissal and show failure request the next cached ad and start
                            // the preview, so either outcome leads on. position is final so the
                            // callbacks can read it, and the path is looked up in videoPaths when
                            // the callback fires rather than at tap time.
                            Utilsa.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // needToShow is held true only while the ad is on screen and
                                    // is cleared before the preview starts.
                                    MyApplication.needToShow = false;
                                    Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                    // The path is stored in Utilsa.video_path as well as passed as
                                    // the "path" extra, so both carry the same value.
                                    Utilsa.video_path = videoPaths.get(position);
                                    Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                                    intent.putExtra("path", Utilsa.video_path);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.needToShow = false;
                                    Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                    Utilsa.video_path = videoPaths.get(position);
                                    Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                                    intent.putExtra("path", Utilsa.video_path);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing the cached ad once it is on screen keeps a later
                                    // tap from showing the same ad object again; a new one comes
                                    // from loadInterstitial after dismissal.
                                    Utilsa.interstitialAd = null;
                                }
                            });
                            Utilsa.interstitialAd.show(COM_IMPETUS_CreationActivity.this);
                        } else {
                            // With no cached ad, an ad is loaded on the spot behind a blocking
                            // dialog when ads are enabled and ads_loading_flg is "1"; otherwise
                            // the preview opens at once.
                            if (!COM_IMPETUS_SplashActivity.fullscreen_Creation.equalsIgnoreCase("11") && COM_IMPETUS_SplashActivity.ads_loading_flg.equalsIgnoreCase("1")) {
                                final ProgressDialog progressDialog = new ProgressDialog(COM_IMPETUS_CreationActivity.this);
                                // Not cancelable, so the user cannot tap again while the load is
                                // pending; the dialog is closed in either load callback.
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Please Wait...");
                                progressDialog.show();
                                // The ad unit passed here is the same fullscreen_Creation string
                                // compared with "11" above, and the request is built by
                                // ConsentSDK.
                                InterstitialAd.load(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_SplashActivity.fullscreen_Creation, ConsentSDK.getAdRequest(COM_IMPETUS_CreationActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            public void onAdDismissedFullScreenContent() {
                                                MyApplication.needToShow = false;
                                                Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                                Utilsa.video_path = videoPaths.get(position);
                                                Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                                                intent.putExtra("path", Utilsa.video_path);
                                                startActivity(intent);
                                            }

                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                MyApplication.needToShow = false;
                                                Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                                Utilsa.video_path = videoPaths.get(position);
                                                Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                                                intent.putExtra("path", Utilsa.video_path);
                                                startActivity(intent);
                                            }

                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        // needToShow is set just before show is called, and the
                                        // dialog is dismissed right after that call.
                                        MyApplication.needToShow = true;
                                        interstitialAd.show(COM_IMPETUS_CreationActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                        Utilsa.video_path = videoPaths.get(position);
                                        Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                                        intent.putExtra("path", Utilsa.video_path);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // When ads are off or on-the-spot loading is disabled, this branch
                                // still asks Utilsa to load a cached ad, then opens the preview
                                // directly.
                                Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                Utilsa.video_path = videoPaths.get(position);
                                Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                                intent.putExtra("path", Utilsa.video_path);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception unused) {
                        Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                        Utilsa.video_path = videoPaths.get(position);
                        Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                        intent.putExtra("path", Utilsa.video_path);
                        startActivity(intent);
                    }
                } else {
                    // On an odd counter value there is no ad and no cached-ad request, only the
                    // preview.
                    Utilsa.video_path = videoPaths.get(position);
                    Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewActivity.class);
                    intent.putExtra("path", Utilsa.video_path);
                    startActivity(intent);
                }
                // Counted once per accepted tap whichever branch ran, including taps whose ad is
                // still loading.
                CreationAdFlag++;
            }
        });


        // Mirrors the video grid handler step for step, but reads screenshotPaths, stores the path
        // in Utilsa.im_path and opens COM_IMPETUS_PreviewImageActivity. It shares the debounce
        // mark and the ad counter with the video grid.
        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < NEXT_CLICK_TIME){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (COM_IMPETUS_SplashActivity.CreationAdFlagOnline.equalsIgnoreCase("0")) {
                    CreationAdFlag = 0;
                }
                if (CreationAdFlag % 2 == 0) {
                    try {
                        if (Utilsa.interstitialAd != null && !COM_IMPETUS_SplashActivity.fullscreen_Creation.equalsIgnoreCase("11")) {
                            MyApplication.needToShow = true;
                            Utilsa.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.needToShow = false;
                                    Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                    Utilsa.im_path = screenshotPaths.get(position);
                                    Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                                    intent.putExtra("path", Utilsa.im_path);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.needToShow = false;
                                    Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                    Utilsa.im_path = screenshotPaths.get(position);
                                    Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                                    intent.putExtra("path", Utilsa.im_path);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Utilsa.interstitialAd = null;
                                }
                            });
                            Utilsa.interstitialAd.show(COM_IMPETUS_CreationActivity.this);
                        } else {
                            if (!COM_IMPETUS_SplashActivity.fullscreen_Creation.equalsIgnoreCase("11") && COM_IMPETUS_SplashActivity.ads_loading_flg.equalsIgnoreCase("1")) {
                                final ProgressDialog progressDialog = new ProgressDialog(COM_IMPETUS_CreationActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Please Wait...");
                                progressDialog.show();
                                InterstitialAd.load(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_SplashActivity.fullscreen_Creation, ConsentSDK.getAdRequest(COM_IMPETUS_CreationActivity.this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            public void onAdDismissedFullScreenContent() {
                                                MyApplication.needToShow = false;
                                                Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                                Utilsa.im_path = screenshotPaths.get(position);
                                                Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                                                intent.putExtra("path", Utilsa.im_path);
                                                startActivity(intent);
                                            }

                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                MyApplication.needToShow = false;
                                                Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                                Utilsa.im_path = screenshotPaths.get(position);
                                                Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                                                intent.putExtra("path", Utilsa.im_path);
                                                startActivity(intent);
                                            }

                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        MyApplication.needToShow = true;
                                        interstitialAd.show(COM_IMPETUS_CreationActivity.this);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                        Utilsa.im_path = screenshotPaths.get(position);
                                        Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                                        intent.putExtra("path", Utilsa.im_path);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                                Utilsa.im_path = screenshotPaths.get(position);
                                Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                                intent.putExtra("path", Utilsa.im_path);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception unused) {
                        Utilsa.loadInterstitial(COM_IMPETUS_CreationActivity.this.getApplicationContext());
                        Utilsa.im_path = screenshotPaths.get(position);
                        Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                        intent.putExtra("path", Utilsa.im_path);
                        startActivity(intent);
                    }
                } else {
                    Utilsa.im_path = screenshotPaths.get(position);
                    Intent intent = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_PreviewImageActivity.class);
                    intent.putExtra("path", Utilsa.im_path);
                    startActivity(intent);
                }
                CreationAdFlag++;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen back button through the overridden onBackPressed.
                onBackPressed();
            }
        });
    }

    /**
     * Returns the text after the last dot of the file name, or the whole name when there is no
     * dot, because lastIndexOf gives -1 and the substring then starts at 0. For example,
     * "clip.final.MP4" gives "MP4" and "notes" gives "notes"; callers compare the result ignoring
     * case.
     */
    public static String getFileExtension(String filePath) {
        File imagePath = new File(filePath);
        String imageName = imagePath.getName();
        String st = "";
        try {
            st = imageName.substring(imageName.lastIndexOf(".") + 1);
        } catch (Exception e) {
        }
        return st;
    }

    /**
     * Rebuilds videoPaths from the .mp4 files in the folder, ignoring case. Sorting in reverse
     * order puts names that sort higher first, so timestamped names come out newest first.
     * listFiles returns null if the path is not a readable directory, which leaves the list empty.
     */
    public void getfiles(String path) {
        // Cleared first, so repeated calls do not pile duplicates into the static list.
        videoPaths.clear();
        File f = new File(path);

        if (!f.exists()) {
            // mkdirs creates the folder and any missing parents, so the first visit lists an empty
            // folder instead of a missing one; its result is not checked.
            f.mkdirs();
        }
        File[] file = f.listFiles();

        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                String extension = getFileExtension(file[i].getPath());
                if (extension.equalsIgnoreCase("mp4")) {
                    videoPaths.add(file[i].getPath());
                }
            }
            // Sorting is on the full path strings, and since every entry shares the same folder
            // prefix, only the file names decide the order.
            Collections.sort(videoPaths, Collections.reverseOrder());
        }

        // Only the video scan touches the empty-state image; the screenshot scan leaves it to the
        // tab click.
        if (videoPaths.size() != 0) {
            nodata2.setVisibility(View.GONE);
        } else {
            nodata2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same scan as getfiles, with the same folder creation and reverse string sort, but for .webp
     * files into screenshotPaths and without updating the empty-state image.
     */
    public void getfiles1(String path) {
        screenshotPaths.clear();
        File f = new File(path);

        if (!f.exists()) {
            f.mkdirs();
        }
        File[] file = f.listFiles();

        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                String extension = getFileExtension(file[i].getPath());
                if (extension.equalsIgnoreCase("webp")) {
                    screenshotPaths.add(file[i].getPath());
                }
            }
            Collections.sort(screenshotPaths, Collections.reverseOrder());
        }
    }

    /**
     * Formats a file's size as kilobytes below 999 KB and megabytes from there up, with one
     * decimal in the default locale. The byte count is divided as a long, so kilobytes is a whole
     * number: 500,000 bytes gives 488 and "488.0 Kb". 1,024,000 bytes gives 1000, which is not
     * below 999, so it prints 1000/1024 as "1.0 Mb". A missing file has length 0 and yields "0.0
     * Kb".
     */
    public static String getFileSize(String paths) {
        String Size = null;
        float kilobytes;
        File file = new File(paths);

        long file_size = file.length();

        kilobytes = (file_size / 1024);
        if (kilobytes < 999) {
            Size = String.format("%.1f", kilobytes) + " Kb";
        } else {
            kilobytes = (kilobytes / 1024);
            Size = String.format("%.1f", kilobytes) + " Mb";
        }
        return Size;

    }

    /**
     * Grid adapter over one of the static path lists, drawing one thumbnail per path; getItem and
     * getItemId both return the position itself.
     */
    public class CreationAdapter extends BaseAdapter {
        private Context cn;
        private ArrayList<String> filepath;
        private LayoutInflater inflater = null;
        /**
         * Holds only the holder from the most recent getView call, and each call replaces it
         * before use.
         */
        ViewHolder viewHolder;

        public CreationAdapter(Context cn2, ArrayList<String> paths) {
            this.cn = cn2;
            this.filepath = paths;
            inflater = (LayoutInflater) cn.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return filepath.size();
        }

        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            LinearLayout bcborder;
            public ImageView image;
            public ImageView image2;

            public ViewHolder() {
            }
        }

        /**
         * Inflates a new cell only when no recycled view is offered, caching its child views in a
         * ViewHolder tag; a recycled view reuses that tag. Glide then loads the file at this
         * position into the main image, and on every bind the border layout is passed to
         * Utilsa.SetUIRelativeVivo with 530 and 470.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                vi = inflater.inflate(R.layout.com_impetus_adapter_creation, parent, false);
                viewHolder.image = vi.findViewById(R.id.imageView1);
                viewHolder.image2 = vi.findViewById(R.id.imageView2);

                viewHolder.bcborder = vi.findViewById(R.id.rope1);

                vi.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) vi.getTag();
            }
            Glide.with(cn).load("file:///" + filepath.get(position)).into(viewHolder.image);
             Utilsa.SetUIRelativeVivo(cn, viewHolder.bcborder, 530, 470);

            return vi;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the start screen and finishes this one, rather than returning to whatever
        // screen was below it.
        Intent i = new Intent(COM_IMPETUS_CreationActivity.this, COM_IMPETUS_StartActivity.class);
        startActivity(i);
        finish();
    }

    private void loadBanner() {
        // The null check makes repeated calls from the tab handlers do nothing after the first, so
        // only one AdView is added to the container.
        if (adView != null) return;
        // Create a new adView
        adView = new AdView(this);
        adView.setAdUnitId(COM_IMPETUS_SplashActivity.banner_Creation_id);
        // Added to the container before its size is set; the container's visibility is managed by
        // the callers.
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }


    /**
     * Converts the display width from pixels to dp for the adaptive banner: 1080 pixels at density
     * 2.75 gives 392.7, which the cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Pass the width in DP here.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
