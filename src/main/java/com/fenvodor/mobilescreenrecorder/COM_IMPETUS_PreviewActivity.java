/*
 * Opens a full-screen player for the video file named by the intent extra "path", attaches
 * standard playback controls, and starts playback as soon as the screen is created.
 */
package com.fenvodor.mobilescreenrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the recording whose path comes in the extra "path". */
public class COM_IMPETUS_PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_impetus_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // The path goes to VideoView unchanged.
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
