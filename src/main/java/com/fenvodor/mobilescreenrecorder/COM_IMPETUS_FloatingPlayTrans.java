/*
 * Runs the floating widget's record and stop buttons without showing a screen. It reads the extra
 * "FloatingControlService", acts on it, and finishes at once. A "start" builds a ScreenRecorder on
 * the projection held in Permission, writing to a timestamped file under the storage root. Only if
 * that recorder starts does it publish the recorder and a notification through
 * COM_IMPETUS_SettingActivity's static fields and restart the widget service's chronometer. A
 * "stop" sends one broadcast limited to this package, and any other or missing extra does nothing.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.fenvodor.mobilescreenrecorder.Libclasses.Notifications;
import com.fenvodor.mobilescreenrecorder.Libclasses.ScreenRecorder;
import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.fenvodor.mobilescreenrecorder.util.Permission;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Translucent screen that the widget's record button opens: "start" records the screen, "stop"
 * asks the widget's service to stop and save the recording.
 */
public class COM_IMPETUS_FloatingPlayTrans extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("FloatingControlService");
        if ("start".equals(action)) {
            startRecording();
        } else if ("stop".equals(action)) {
            // setPackage keeps this broadcast inside the app, so only this app's receivers for the
            // action get it.
            sendBroadcast(new Intent("com.rec.screen.action.STOP").setPackage(getPackageName()));
        }
        // Every branch reaches this finish(), and startRecording has already run synchronously by
        // then.
        finish();
    }

    private void startRecording() {
        // The timestamp sorts by time, so the creations screen lists the newest first.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // Milliseconds in the name keep two recordings started within the same second from sharing
        // a file.
        ScreenRecorder recorder = new ScreenRecorder(Permission.mProjection, COM_IMPETUS_StartActivity.spath + "/Screen Recorder/" + name + ".mp4");
        try {
            recorder.start(getResources().getDisplayMetrics());
        } catch (IOException e) {
            Log.e("FloatingPlayTrans", "recording not started", e);
            // Returning here leaves the shared recorder, notification and chronometer untouched.
            return;
        }
        // Stored only after start() returns, so a recorder that failed to start is never placed
        // here.
        COM_IMPETUS_SettingActivity.mRecorder = recorder;
        COM_IMPETUS_SettingActivity.mNotifications = new Notifications(getApplicationContext());
        COM_IMPETUS_SettingActivity.mNotifications.recording();
        // Counting from now ties the widget's timer to the moment the recorder started.
        FloatingControlService.chronometer.setBase(SystemClock.elapsedRealtime());
        FloatingControlService.chronometer.start();
    }
}
