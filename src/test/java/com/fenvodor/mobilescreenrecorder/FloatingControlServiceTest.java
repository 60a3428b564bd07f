/*
 * Drives the floating recorder widget through Robolectric and checks what each action leaves
 * behind. Each test starts the service with TestSupport, then sends touches, clicks and a
 * broadcast to its views. It checks window layout params, started activities, the shadowed
 * MediaRecorder, notifications and the saved screenshot file. The service keeps its recording and
 * capture state in static fields, so setUp clears them before every start. A shadow ImageReader
 * hands the screenshot path a fixed frame, and reflection reads private fields that the assertions
 * need.
 */
package com.fenvodor.mobilescreenrecorder;

import static com.fenvodor.mobilescreenrecorder.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.fenvodor.mobilescreenrecorder.Libclasses.Notifications;
import com.fenvodor.mobilescreenrecorder.Libclasses.ScreenRecorder;
import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.fenvodor.mobilescreenrecorder.services.MyFloatingCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatingControlServiceTest.FrameReader.class)
public class FloatingControlServiceTest {
    private FloatingControlService service;

    @Before
    public void setUp() throws Exception {
        // These statics are shared by every service instance, so values left by one test would
        // otherwise carry into the next; clearing them before startFloatingRecorder makes each new
        // service begin idle rather than mid-recording or mid-capture.
        FloatingControlService.recordState = 0;
        FloatingControlService.isCapturing = false;
        COM_IMPETUS_SettingActivity.mRecorder = null;
        COM_IMPETUS_SettingActivity.mShowCam = null;
        service = TestSupport.startFloatingRecorder();
    }

    /** The device delivers this frame to the capture's image reader. */
    @Implements(ImageReader.class)
    public static class FrameReader extends ShadowImageReader {
        /**
         * Static because Robolectric builds the shadow instance itself, so a test can only hand it
         * a frame through a shared field; it stays null until a test sets it.
         */
        static Image frame;

        @Implementation
        protected Image acquireLatestImage() {
            // Every call returns the same object, so once the service closes the image, the test
            // can see it through Frame.closed.
            return frame;
        }
    }

    /** A 2x2 RGBA frame. */
    static class Frame extends Image {
        /**
         * 16 bytes is 2 rows of rowStride 8, and each row holds 2 pixels times pixelStride 4 = 8
         * bytes, so rows have no padding; the buffer is zero-filled.
         */
        final ByteBuffer pixels = ByteBuffer.allocate(16);
        /**
         * Set only by close, which lets the test confirm that the service released the image after
         * saving it.
         */
        boolean closed;

        @Override public int getFormat() { return android.graphics.PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return 2; }
        @Override public int getHeight() { return 2; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { closed = true; }

        @Override
        public Plane[] getPlanes() {
            // RGBA_8888 is packed into one buffer, so a single plane carries all four channels.
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return 8; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    /**
     * Each event is a single pointer with meta state 0, and its down time and event time are both
     * the current uptime; long presses are therefore made by advancing the looper between events,
     * not through the timestamps.
     */
    private void touch(int action, int x, int y) {
        service.collapsed_iv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A DOWN and an UP at the same point with no MOVE between them; the tests expect the widget to
     * treat this as a click, not a drag.
     */
    private void tapCollapsed() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    /** Opens the screen that the widget started last, as the system does. */
    private static Activity openStarted(Class<? extends Activity> type) {
        // getNextStartedActivity removes the entry it returns, so successive calls check the
        // widget's starts in order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the activity's startup code runs with the exact
        // intent the widget sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Notification recordingNotification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(Notifications.NOTIFICATION_ID);
    }

    /**
     * Looks the field up on the given class rather than on target's runtime class, so a private
     * field declared there can be read even from a subclass instance; SettingActivityTest uses it
     * as well.
     */
    static Object field(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void widgetExpandsCollapsesMovesSnapsAndOpensSettings() {
        // The widget starts collapsed; this accepts GONE or INVISIBLE, while the toggles below
        // expect INVISIBLE.
        assertTrue(service.expandedView.getVisibility() != View.VISIBLE);
        tapCollapsed();
        assertEquals(View.VISIBLE, service.expandedView.getVisibility());
        tapCollapsed();
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());
        // Reopen the menu so the close button has something to close.
        tapCollapsed();
        FloatingControlService.close_expanded_view.performClick();
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());

        // The LOCK broadcast clicks the floating button, which collapses the menu.
        tapCollapsed();
        // The package restriction sends the broadcast only to this app's receivers, and idling the
        // main looper delivers it before the assert.
        app().sendBroadcast(new Intent("LOCK").setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mFloatingWidgetView.getLayoutParams();
        // Worked drag: a move of (+200, +50) from the down point puts the params at (200, 150),
        // and with no long press the remove target stays GONE.
        touch(MotionEvent.ACTION_DOWN, 20, 120);
        touch(MotionEvent.ACTION_MOVE, 220, 170);
        assertEquals(200, params.x);
        assertEquals(150, params.y);
        assertEquals(View.GONE, service.removeFloatingWidgetView.getVisibility());
        touch(MotionEvent.ACTION_UP, 220, 170);
        // Advancing 600 ms lets the snap after release finish before its end position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Released at x = 220, the widget snaps to the right edge, so x is the screen width minus
        // the widget width; released at x = 60 below, it snaps to the left edge, 0.
        assertEquals(service.szWindow.x - service.mFloatingWidgetView.getWidth(), params.x);
        touch(MotionEvent.ACTION_DOWN, 220, 170);
        touch(MotionEvent.ACTION_MOVE, 60, 170);
        touch(MotionEvent.ACTION_UP, 60, 170);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, params.x);

        // Both the settings button and the foreground notification's content intent must lead to
        // the settings screen.
        FloatingControlService.btnsetting.performClick();
        assertEquals(COM_IMPETUS_SettingActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals(COM_IMPETUS_SettingActivity.class.getName(),
                shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void longPressDragShowsTheRemoveTargetAndADropOnItStopsTheWidget() {
        View target = service.removeFloatingWidgetView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mFloatingWidgetView.getLayoutParams();
        // A point centred horizontally and 10 px above the bottom of the screen; the test expects
        // a drop there to count as a drop on the remove target.
        int targetX = service.szWindow.x / 2, targetY = service.szWindow.y - 10;

        // Over the target and away again: the drop leaves the widget running, snapped left.
        touch(MotionEvent.ACTION_DOWN, 20, 120);
        // Holding 600 ms before moving turns the press into a long press, and only then does a
        // drag over the target make it VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_MOVE, targetX, targetY);
        assertEquals(View.VISIBLE, target.getVisibility());
        touch(MotionEvent.ACTION_MOVE, 60, 170);
        touch(MotionEvent.ACTION_UP, 60, 170);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, target.getVisibility());
        // A drop away from the target hides it again and leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(0, params.x);

        touch(MotionEvent.ACTION_DOWN, 60, 170);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_MOVE, targetX, targetY);
        touch(MotionEvent.ACTION_UP, targetX, targetY);
        // A drop on the target makes the service call stopSelf, but both views stay attached to
        // the window manager until onDestroy removes them.
        assertTrue(shadowOf(service).isStoppedBySelf());
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(WindowManager.class));
        assertTrue(windows.getViews().contains(target));
        // stopSelf only records the stop under Robolectric, so onDestroy is called directly to
        // check its cleanup.
        service.onDestroy();
        assertFalse(windows.getViews().contains(target));
        assertFalse(windows.getViews().contains(service.mFloatingWidgetView));
    }

    @Test
    public void recordButtonRecordsTheScreenAndStopsItTwice() throws Exception {
        // Two rounds show that once a recording has stopped, a new one starts from a clean state,
        // whether the stop came from the record button or the collapsed widget.
        for (int round = 0; round < 2; round++) {
            // Each round moves the clock on by 3 s, so the chronometer base check below compares
            // against a fresh click time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            long clicked = SystemClock.elapsedRealtime();
            service.play_pause_btn.performClick();
            // The record button goes through a transparent activity, which starts the recording
            // and then finishes itself.
            Activity trans = openStarted(COM_IMPETUS_FloatingPlayTrans.class);
            assertTrue(trans.isFinishing());
            ScreenRecorder recorder = COM_IMPETUS_SettingActivity.mRecorder;
            assertTrue(recorder.getSavedPath().startsWith(COM_IMPETUS_StartActivity.spath + "/Screen Recorder/"));
            assertTrue(recorder.getSavedPath().endsWith(".mp4"));
            // The MediaRecorder is private to ScreenRecorder; its shadow exposes the state and the
            // video settings it was given.
            ShadowMediaRecorder media = shadowOf((MediaRecorder) field(recorder, ScreenRecorder.class, "recorder"));
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
            int width = app().getResources().getDisplayMetrics().widthPixels;
            int height = app().getResources().getDisplayMetrics().heightPixels;
            assertEquals(720, media.getVideoWidth());
            // Worked example: on a 1080x1920 screen, 720 * 1920 / 1080 = 1280, and / 2 * 2 keeps
            // it 1280; a result of 1281 would become 1280, so the height always stays even.
            assertEquals(720 * height / width / 2 * 2, media.getVideoHeight());
            assertEquals(30, media.getVideoFrameRate());
            assertEquals(8000000, media.getVideoEncodingBitRate());
            // The ongoing flag keeps the notification in place while the recording runs.
            assertTrue((recordingNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
            Chronometer chronometer = FloatingControlService.chronometer;
            // The base is no earlier than the click, which shows the chronometer was restarted for
            // this recording rather than continuing from an earlier time.
            assertTrue(chronometer.getBase() >= clicked);
            // mStarted is Chronometer's private running flag and has no public getter.
            assertTrue((Boolean) field(chronometer, Chronometer.class, "mStarted"));

            // First round: the record button again; second round: a tap on the collapsed widget.
            if (round == 0) {
                service.play_pause_btn.performClick();
            } else {
                tapCollapsed();
            }
            // Stopping also passes through the transparent activity; idling runs the stop work it
            // posts, after which the recorder is released, the static cleared, the notification
            // cancelled and the floating camera service stopped.
            openStarted(COM_IMPETUS_FloatingPlayTrans.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
            assertNull(COM_IMPETUS_SettingActivity.mRecorder);
            assertNull(recordingNotification());
            assertEquals(MyFloatingCamera.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void screenshotButtonSavesOneFrameAndReleasesTheCapture() throws Exception {
        // Registering the service's own binder makes the capture activity's bindService connect to
        // this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), FloatingControlService.class), service.onBind(null));
        service.screenshot_btn.performClick();
        openStarted(COM_IMPETUS_ScreenCapture.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatingControlService.isCapturing);
        DisplayManager displays = app().getSystemService(DisplayManager.class);
        // During the capture a virtual display exists next to the default one, so there are two
        // displays; after the frame is saved only one remains.
        assertEquals(2, displays.getDisplays().length);

        Frame frame = new Frame();
        FrameReader.frame = frame;
        // The listener is called directly with the service's reader, and the shadow above returns
        // the test frame from it.
        service.mImageListener.onImageAvailable(service.mImageReader);
        File[] saved = new File(COM_IMPETUS_StartActivity.spath, "ScreenShots").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".webp"));
        assertNotEquals(0, saved[0].length());
        // Once the frame is saved, the image is closed, the reader dropped, the virtual display
        // released and isCapturing cleared, so a new capture can start.
        assertTrue(frame.closed);
        assertNull(service.mImageReader);
        assertEquals(1, displays.getDisplays().length);
        assertFalse(FloatingControlService.isCapturing);
    }
}
