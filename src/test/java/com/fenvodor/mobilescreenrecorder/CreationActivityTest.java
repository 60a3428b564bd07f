/*
 * Robolectric tests for the creations screen, its two preview screens, and helpers in
 * COM_IMPETUS_CreationActivity and Utilsa. setUp points the storage root at the test app's
 * external files directory and creates the "Screen Recorder" and "ScreenShots" folders. Because
 * they are shared statics, setUp also resets the ad flags and config strings before every test.
 * Tests write placeholder files of a chosen size, launch the screen, tap the first grid item and
 * read the next started activity. The main looper is advanced by hand, so ad loads and delayed
 * work happen only at the idle calls.
 */
package com.fenvodor.mobilescreenrecorder;

import static com.fenvodor.mobilescreenrecorder.TestSupport.app;
import static com.fenvodor.mobilescreenrecorder.TestSupport.idleUntil;
import static com.fenvodor.mobilescreenrecorder.TestSupport.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * At mdpi one dp is one pixel, so the screen is 540x960 px, which pixel sizes such as the 265 px
 * thumbnail width depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class CreationActivityTest {
    private File videos;
    private File shots;

    @Before
    public void setUp() {
        COM_IMPETUS_StartActivity.spath = app().getExternalFilesDir(null).getPath();
        videos = new File(COM_IMPETUS_StartActivity.spath, "Screen Recorder");
        shots = new File(COM_IMPETUS_StartActivity.spath, "ScreenShots");
        videos.mkdirs();
        shots.mkdirs();
        // Whether a tap shows an ad follows the parity of this flag at the time of the tap; 0
        // makes the first tap even, the ad case.
        COM_IMPETUS_CreationActivity.CreationAdFlag = 0;
        // "1" keeps the parity rule; the odd-tap test shows that "0" sends every tap to the ad
        // path.
        COM_IMPETUS_SplashActivity.CreationAdFlagOnline = "1";
        // Any unit id other than "11" leaves ads on.
        COM_IMPETUS_SplashActivity.fullscreen_Creation = "creation-unit";
        COM_IMPETUS_SplashActivity.ads_loading_flg = "1";
        // No interstitial is cached at the start, so tests that need one preload it.
        Utilsa.interstitialAd = null;
        MyApplication.needToShow = false;
        // Taps are accepted 1.5 s after the last one; the clock starts near zero.
        idleFor(2000);
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock and runs any delayed work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String write(File dir, String name, int bytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero; only a file's name and size matter to these tests.
            out.write(new byte[bytes]);
        }
        return file.getPath();
    }

    private static COM_IMPETUS_CreationActivity launch() {
        // setup() drives create, start and resume, so the grids are filled when this returns.
        return Robolectric.buildActivity(COM_IMPETUS_CreationActivity.class).setup().get();
    }

    private static void tap(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        // Clicks position 0 using a freshly made item view, which is enough to fire the grid's
        // item click listener.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsRecordingsNewestFirstWithThumbnailsAndScreenshotsInTheirTab() throws Exception {
        String older = write(videos, "20240101_100000.mp4", 10);
        String newer = write(videos, "20240102_100000.MP4", 10);
        // The upper-case .MP4 file is still listed, while notes.txt and other.png are left out.
        write(videos, "notes.txt", 10);
        String shot = write(shots, "20240101_100000.webp", 10);
        write(shots, "other.png", 10);
        COM_IMPETUS_CreationActivity creations = launch();

        GridView videoGrid = creations.findViewById(R.id.grid2);
        assertEquals(Arrays.asList(newer, older), COM_IMPETUS_CreationActivity.videoPaths);
        assertEquals(2, videoGrid.getAdapter().getCount());
        // Rows and thumbnails appear only after later looper work, so the test waits for each.
        idleUntil(() -> videoGrid.getChildCount() == 2);
        View row = videoGrid.getChildAt(0);
        ImageView thumbnail = row.findViewById(R.id.imageView1);
        idleUntil(() -> thumbnail.getDrawable() != null);
        assertEquals(265, row.findViewById(R.id.rope1).getLayoutParams().width);
        assertEquals(View.GONE, creations.findViewById(R.id.nodata2).getVisibility());

        // Switching to the screenshots tab hides the video grid and fills screenshotPaths with the
        // .webp file only.
        creations.findViewById(R.id.ss).performClick();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.grid1).getVisibility());
        assertEquals(View.GONE, videoGrid.getVisibility());
        assertEquals(Arrays.asList(shot), COM_IMPETUS_CreationActivity.screenshotPaths);
        assertEquals(View.GONE, creations.findViewById(R.id.nodata2).getVisibility());
    }

    @Test
    public void emptyStateShowsAndBannerNeedsFourItems() throws Exception {
        COM_IMPETUS_CreationActivity creations = launch();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.nodata2).getVisibility());
        // An empty list gets no banner.
        assertEquals(View.GONE, creations.findViewById(R.id.ad_view_container).getVisibility());

        // Four recordings reach the count at which the video tab shows a banner.
        for (int i = 0; i < 4; i++) {
            write(videos, i + ".mp4", 10);
        }
        creations = launch();
        ViewGroup banner = creations.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        creations.findViewById(R.id.ss).performClick();
        // The screenshots tab is empty, so the banner hides and the no-data view shows.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, creations.findViewById(R.id.nodata2).getVisibility());
        creations.findViewById(R.id.video).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Returning to videos shows the same single AdView again rather than adding a second one.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void backOpensStartScreenAndCloses() {
        COM_IMPETUS_CreationActivity creations = launch();
        creations.findViewById(R.id.back).performClick();
        assertEquals(COM_IMPETUS_StartActivity.class.getName(), started(creations).getComponent().getClassName());
        assertTrue(creations.isFinishing());
    }

    @Test
    public void evenTapShowsPreloadedInterstitialThenOpensVideoPreview() throws Exception {
        String video = write(videos, "20240101_100000.mp4", 10);
        // Preloads one interstitial; idle() lets its load callback run.
        Utilsa.loadInterstitial(app());
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd preloaded = Utilsa.interstitialAd;
        COM_IMPETUS_CreationActivity creations = launch();

        tap(creations, R.id.grid2);
        // On an even tap the cached ad is taken from the cache and shown, and the preview waits
        // until the ad closes.
        assertTrue(MyApplication.needToShow);
        assertNull(Utilsa.interstitialAd);
        assertNull(started(creations));
        // Idling completes the ad; the preview then opens, needToShow is cleared, and a new ad
        // replaces the one shown.
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = started(creations);
        assertEquals(COM_IMPETUS_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video, preview.getStringExtra("path"));
        assertFalse(MyApplication.needToShow);
        assertNotNull(Utilsa.interstitialAd);
        assertNotSame(preloaded, Utilsa.interstitialAd);
    }

    @Test
    public void withoutPreloadedAdOneIsLoadedBehindPleaseWaitThenImagePreviewOpens() throws Exception {
        String shot = write(shots, "20240101_100000.webp", 10);
        COM_IMPETUS_CreationActivity creations = launch();

        // With nothing cached, the even tap shows a "Please Wait..." dialog while an ad loads.
        tap(creations, R.id.grid1);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait...", shadowOf(wait).getMessage());
        assertNull(started(creations));
        // Once the load finishes, the dialog closes and the image preview opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        Intent preview = started(creations);
        assertEquals(COM_IMPETUS_PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(shot, preview.getStringExtra("path"));
    }

    @Test
    public void oddTapOpensAtOnceUnlessFlagIsZeroAndQuickSecondTapIsIgnored() throws Exception {
        write(videos, "20240101_100000.mp4", 10);
        Utilsa.loadInterstitial(app());
        shadowOf(Looper.getMainLooper()).idle();
        COM_IMPETUS_CreationActivity.CreationAdFlag = 1;
        COM_IMPETUS_CreationActivity creations = launch();

        // Flag 1 is odd, so the preview opens at once and the cached ad is kept.
        tap(creations, R.id.grid2);
        assertNotNull(started(creations));
        assertNotNull(Utilsa.interstitialAd);
        // A tap within 1.5 s of the last is ignored and leaves the flag alone; the first tap had
        // raised it from 1 to 2.
        tap(creations, R.id.grid2);
        assertNull(started(creations));
        assertEquals(2, COM_IMPETUS_CreationActivity.CreationAdFlag);

        // The config's "0" puts every tap on the ad path.
        COM_IMPETUS_SplashActivity.CreationAdFlagOnline = "0";
        COM_IMPETUS_CreationActivity.CreationAdFlag = 1;
        // Waits out the 1.5 s gap so the next tap is accepted.
        idleFor(1500);
        tap(creations, R.id.grid2);
        assertTrue(MyApplication.needToShow);
        assertNull(started(creations));
    }

    @Test
    public void fullscreenCreationElevenShowsNoAd() throws Exception {
        write(videos, "20240101_100000.mp4", 10);
        // With "11" the tap opens the preview at once with no dialog, even though an ad is cached.
        COM_IMPETUS_SplashActivity.fullscreen_Creation = "11";
        Utilsa.loadInterstitial(app());
        shadowOf(Looper.getMainLooper()).idle();
        COM_IMPETUS_CreationActivity creations = launch();

        tap(creations, R.id.grid2);
        assertFalse(MyApplication.needToShow);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(COM_IMPETUS_PreviewActivity.class.getName(), started(creations).getComponent().getClassName());
    }

    @Test
    public void previewsPlayAndShowTheFileTheyAreGiven() throws Exception {
        String video = write(videos, "20240101_100000.mp4", 10);
        Activity player = Robolectric.buildActivity(COM_IMPETUS_PreviewActivity.class,
                new Intent(app(), COM_IMPETUS_PreviewActivity.class).putExtra("path", video)).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(video, videoView.getVideoPath());
        // START records that playback was requested right after the path was set.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

        String shot = write(shots, "20240101_100000.webp", 10);
        Activity viewer = Robolectric.buildActivity(COM_IMPETUS_PreviewImageActivity.class,
                new Intent(app(), COM_IMPETUS_PreviewImageActivity.class).putExtra("path", shot)).setup().get();
        BitmapDrawable image = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable();
        // Robolectric records the file a bitmap was decoded from, which ties the shown image to
        // the given path.
        assertEquals(shot, shadowOf(image.getBitmap()).getCreatedFromPath());
    }

    @Test
    public void fileSizeIsShownInKbBelow999KbAndInMbFrom999Kb() throws Exception {
        // 1536 bytes is 1.5 Kb yet prints 1.0 Kb, so the Kb figure drops the fraction. At 999 Kb
        // the unit switches, and 999 Kb (about 0.976 Mb) prints as 1.0 Mb.
        assertEquals("1.0 Kb", COM_IMPETUS_CreationActivity.getFileSize(write(shots, "a", 1536)));
        assertEquals("998.0 Kb", COM_IMPETUS_CreationActivity.getFileSize(write(shots, "b", 998 * 1024)));
        assertEquals("1.0 Mb", COM_IMPETUS_CreationActivity.getFileSize(write(shots, "c", 999 * 1024)));
        assertEquals("2.0 Mb", COM_IMPETUS_CreationActivity.getFileSize(write(shots, "d", 2097152)));
    }

    @Test
    public void fileExtensionIsTheTextAfterTheLastDot() {
        assertEquals("mp4", COM_IMPETUS_CreationActivity.getFileExtension("/x/clip.v2.mp4"));
        // The dot is sought in the file name only: a name without a dot comes back whole, and a
        // trailing dot gives an empty string.
        assertEquals("clip", COM_IMPETUS_CreationActivity.getFileExtension("/x.y/clip"));
        assertEquals("", COM_IMPETUS_CreationActivity.getFileExtension("/x/clip."));
    }

    @Test
    public void loadInterstitialKeepsOneCachedAdAndNoneOffline() {
        setOnline(false);
        // Offline, loadInterstitial leaves the cache empty.
        Utilsa.loadInterstitial(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Utilsa.interstitialAd);

        setOnline(true);
        Utilsa.loadInterstitial(app());
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd cached = Utilsa.interstitialAd;
        assertNotNull(cached);
        // A second load while an ad is cached keeps the same instance.
        Utilsa.loadInterstitial(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cached, Utilsa.interstitialAd);
    }
}
