/*
 * Takes one screenshot for the floating widget. The translucent activity, opened with the extra
 * "ss", binds to FloatingControlService and finishes, and capture runs against the service once
 * the binding connects. capture mirrors the full screen into an ImageReader through a virtual
 * display made from the projection in Permission. It saves the first frame it can acquire as a
 * .webp file through the service's createBitmap and writeFile, asks the media scanner to index it,
 * and then tears everything down. The static FloatingControlService.isCapturing flag keeps a
 * second capture from starting while a frame is pending.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.fenvodor.mobilescreenrecorder.util.Permission;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Translucent screen that the widget's screenshot button opens with "ss": it reaches the running
 * widget service and saves one frame of the screen under ScreenShots/.
 */
public class COM_IMPETUS_ScreenCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("ss".equals(getIntent().getStringExtra("FloatingControlService"))) {
            // Bound through the application and never unbound: the service stops itself when
            // its last binding goes.
            getApplicationContext().bindService(new Intent(this, FloatingControlService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // The cast relies on the service returning its ServiceBinder; this callback
                    // arrives on the main thread after finish() has been called.
                    capture(((FloatingControlService.ServiceBinder) binder).getService());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, 0);
        }
        // finish() runs before the binding connects; the connection belongs to the application
        // context, so it outlives this activity.
        finish();
    }

    static void capture(final FloatingControlService service) {
        // A tap while a frame is pending returns here; only the image listener clears the flag.
        if (FloatingControlService.isCapturing) {
            return;
        }
        FloatingControlService.isCapturing = true;
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        final String path = COM_IMPETUS_StartActivity.spath + "/ScreenShots/" + name + ".webp";
        final MediaProjection projection = Permission.mProjection;
        // The callback is empty and is unregistered after the frame.
        final MediaProjection.Callback callback = new MediaProjection.Callback() {
        };
        // The reader's listener, the projection callback and the display all run on the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        DisplayMetrics metrics = service.getResources().getDisplayMetrics();

        // The reader matches the screen size in RGBA_8888 and holds up to two images; a 1080x2340
        // screen gives 1080x2340 frames.
        service.mImageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        service.mImageListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage drops older queued frames and returns null when none is
                // ready; the listener then waits for its next call.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                try {
                    // Creates ScreenShots/ on first use; mkdirs returns false quietly when the
                    // folder exists.
                    new File(path).getParentFile().mkdirs();
                    service.writeFile(service.createBitmap(image), path);
                    MediaScannerConnection.scanFile(service, new String[]{path}, null, service.mScanListener);
                } catch (IOException e) {
                    Log.e("ScreenCapture", "screenshot not saved", e);
                }
                // Cleanup runs whether or not writing threw an IOException, so the flag is cleared
                // after the first acquired frame.
                service.finalRelease();
                // Closing the reader stops further frames, so each capture writes one file.
                reader.close();
                projection.unregisterCallback(callback);
                FloatingControlService.isCapturing = false;
            }
        };
        service.mImageReader.setOnImageAvailableListener(service.mImageListener, handler);
        // A projection refuses to make a display until a callback is registered.
        projection.registerCallback(callback, handler);
        // AUTO_MIRROR copies the main screen into the reader's surface; frames start arriving
        // after this call.
        service.mVirtualDisplay = projection.createVirtualDisplay("ScreenCapture", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, service.mImageReader.getSurface(), null, handler);
    }
}
