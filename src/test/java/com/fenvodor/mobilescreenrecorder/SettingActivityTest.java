/*
 * Checks that the settings screen's spinners write the Utilsa statics a recording reads, and that
 * its camera switch starts and stops the floating camera service, or only requests the camera
 * permission when it is missing. setUp restores the statics, which otherwise keep the values an
 * earlier test left.
 */
package com.fenvodor.mobilescreenrecorder;

import static com.fenvodor.mobilescreenrecorder.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Spinner;

import com.fenvodor.mobilescreenrecorder.Libclasses.ScreenRecorder;
import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;
import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.fenvodor.mobilescreenrecorder.services.MyFloatingCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        // The same values FloatingControlServiceTest expects from a default recording.
        Utilsa.resolution = 720;
        Utilsa.frameRate = 30;
        Utilsa.bitRate = 8000000;
        FloatingControlService.recordState = 0;
    }

    private static COM_IMPETUS_SettingActivity open() {
        return Robolectric.buildActivity(COM_IMPETUS_SettingActivity.class).setup().get();
    }

    /**
     * Idling the main looper lets the spinner's selection listener run before the statics are
     * checked.
     */
    private static void choose(COM_IMPETUS_SettingActivity settings, int spinnerId, int position) {
        ((Spinner) settings.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesSetUtilsaAndTheNextRecordingUsesThem() throws Exception {
        COM_IMPETUS_SettingActivity settings = open();
        // The resolution spinner opens on position 1; below, resolution position 2 gives 480,
        // frame-rate position 3 gives 15 and bit-rate position 0 gives 12000000.
        assertEquals(1, ((Spinner) settings.findViewById(R.id.resolution)).getSelectedItemPosition());
        choose(settings, R.id.resolution, 2);
        choose(settings, R.id.frame_rate, 3);
        choose(settings, R.id.bit_rate, 0);
        assertEquals(480, Utilsa.resolution);
        assertEquals(15, Utilsa.frameRate);
        assertEquals(12000000, Utilsa.bitRate);

        // A recording started after the choices must read the changed statics, not the defaults
        // set in setUp.
        FloatingControlService service = TestSupport.startFloatingRecorder();
        service.play_pause_btn.performClick();
        Intent record = shadowOf(app()).getNextStartedActivity();
        // Setting up the transparent activity with the widget's intent starts the recording.
        Robolectric.buildActivity(COM_IMPETUS_FloatingPlayTrans.class, record).setup();
        ShadowMediaRecorder media = shadowOf((MediaRecorder) FloatingControlServiceTest.field(
                COM_IMPETUS_SettingActivity.mRecorder, ScreenRecorder.class, "recorder"));
        assertEquals(480, media.getVideoWidth());
        assertEquals(15, media.getVideoFrameRate());
        assertEquals(12000000, media.getVideoEncodingBitRate());
    }

    @Test
    public void cameraSwitchStartsAndStopsTheFloatingCameraWithTheFrontCamera() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A back camera at id 0 and a front camera at id 1, so opening id 1 proves the service
        // chose the front camera rather than the first one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        open();
        COM_IMPETUS_SettingActivity.mShowCam.setChecked(true);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MyFloatingCamera.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the recorded intent is passed to a service
        // built here, which then runs its onCreate.
        ServiceController<MyFloatingCamera> camera = Robolectric.buildService(MyFloatingCamera.class, started).create();
        ShadowWindowManagerImpl windows = Shadow.extract(camera.get().getSystemService(Context.WINDOW_SERVICE));
        // The preview is the last view the camera service added to the window manager.
        SurfaceView preview = (SurfaceView) windows.getViews().get(windows.getViews().size() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not fire its callbacks on its own; calling surfaceCreated here is
        // what makes the service open the camera and start the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera opened = (Camera) FloatingControlServiceTest.field(camera.get(), MyFloatingCamera.class, "mCamera");
        assertTrue(shadowOf(opened).isPreviewing());

        // Unchecking the switch stops the service; destroying it then must release the camera and
        // remove the preview window.
        COM_IMPETUS_SettingActivity.mShowCam.setChecked(false);
        assertEquals(MyFloatingCamera.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        camera.destroy();
        assertTrue(shadowOf(opened).isReleased());
        assertFalse(windows.getViews().contains(preview));
    }

    @Test
    public void withoutCameraPermissionTheSwitchAsksForItAndStartsNothing() {
        COM_IMPETUS_SettingActivity settings = open();
        COM_IMPETUS_SettingActivity.mShowCam.setChecked(true);
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
