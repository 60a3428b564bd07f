/*
 * Shows a small overlay window with a live camera preview while the service runs. onCreate adds a
 * SurfaceView to the top-right corner above other apps. The camera opens only once that surface
 * exists, and it is released when the surface goes away or the service is destroyed, whichever
 * comes first. The camera used is the first front-facing one, or camera 0 when none faces front.
 * Binding is refused by returning null.
 */
package com.fenvodor.mobilescreenrecorder.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/** Shows the front camera's preview in a small overlay window while it runs. */
public class MyFloatingCamera extends Service implements SurfaceHolder.Callback {

    private WindowManager mWindowManager;
    private SurfaceView mPreview;
    private Camera mCamera;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0; older versions use
        // TYPE_PHONE.
        int layoutFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Width scales with the screen, and the height keeps a 3:4 shape; a 1080 px wide screen
        // gives a 300x400 window.
        int width = getResources().getDisplayMetrics().widthPixels * 300 / 1080;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 4 / 3, layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        mPreview = new SurfaceView(this);
        mPreview.getHolder().addCallback(this);
        mWindowManager.addView(mPreview, params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opened here rather than in onCreate because the preview needs the holder's surface.
        mCamera = Camera.open(frontCameraId());
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("MyFloatingCamera", "no preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /** The front camera, or the first one when there is no front camera. */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private void releaseCamera() {
        // The null check makes a second release, from onDestroy after surfaceDestroyed, do
        // nothing.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // Removing the view destroys its surface, whose callback finds the camera already
        // released.
        mWindowManager.removeView(mPreview);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
