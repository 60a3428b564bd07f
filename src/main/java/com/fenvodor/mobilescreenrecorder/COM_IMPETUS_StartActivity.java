/*
 * Runs the app's home screen and gates recording. It sets the storage root that the capture and
 * creations screens read, and opens the creations list. For recording, it first sends the user to
 * the overlay-permission settings when needed, then asks the system for screen capture. On
 * approval it stores the MediaProjection in Permission and starts the floating widget service; a
 * refusal changes nothing.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.fenvodor.mobilescreenrecorder.util.Permission;

public class COM_IMPETUS_StartActivity extends Activity {

    /** Storage root of the recordings and screenshots; app-specific, so no permission is needed. */
    public static String spath;
    /**
     * Request code of the screen-capture prompt, checked in onActivityResult.
     */
    static final int REQUEST_CAPTURE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_impetus_start);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set each time this screen is created; other screens read it statically, so they depend
        // on this line having run in the process.
        spath = getExternalFilesDir(null).getAbsolutePath();

        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_IMPETUS_StartActivity.this, COM_IMPETUS_CreationActivity.class));
            }
        });

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget draws over other apps, so that permission comes first; then the
                // screen-capture request.
                if (!Settings.canDrawOverlays(COM_IMPETUS_StartActivity.this)) {
                    // After granting, the user must tap start again, because nothing here resumes
                    // the request.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                } else {
                    MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt returns RESULT_CANCELED and is ignored.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // Replaces any earlier projection; the recorder and screenshot code read this field.
            Permission.mProjection = manager.getMediaProjection(resultCode, data);
            startService(new Intent(this, FloatingControlService.class));
        }
    }
}
