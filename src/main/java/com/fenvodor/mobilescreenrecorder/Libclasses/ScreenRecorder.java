package com.fenvodor.mobilescreenrecorder.Libclasses;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen of a media projection into an mp4 file, at Utilsa's resolution, frame rate
 * and bit rate.
 */
public class ScreenRecorder {
    private final MediaProjection projection;
    private final String savedPath;
    /**
     * A MediaRecorder is released by quit(), so each recording needs a new ScreenRecorder.
     */
    private final MediaRecorder recorder = new MediaRecorder();
    private final MediaProjection.Callback callback = new MediaProjection.Callback() {
    };
    private VirtualDisplay display;

    public ScreenRecorder(MediaProjection projection, String savedPath) {
        this.projection = projection;
        this.savedPath = savedPath;
    }

    /**
     * Utilsa.resolution is the short side in pixels; the long side keeps the screen's shape and is
     * rounded down to an even number, which video encoders need.
     */
    public void start(DisplayMetrics metrics) throws IOException {
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Example: a 720x1520 screen at resolution 480 gives 480*1520/720 = 1013, rounded down to
        // 1012.
        int longSide = Utilsa.resolution * Math.max(metrics.widthPixels, metrics.heightPixels) / shortSide / 2 * 2;
        // A square screen counts as portrait.
        boolean portrait = metrics.widthPixels <= metrics.heightPixels;
        int width = portrait ? Utilsa.resolution : longSide;
        int height = portrait ? longSide : Utilsa.resolution;

        new File(savedPath).getParentFile().mkdirs();
        // MediaRecorder needs this order: source, then format, then file, encoder and size.
        // prepare comes before getSurface.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(savedPath);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(Utilsa.frameRate);
        recorder.setVideoEncodingBitRate(Utilsa.bitRate);
        recorder.prepare();
        // A projection refuses to make a display until a callback is registered.
        projection.registerCallback(callback, null);
        display = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        // Started after the display exists, so frames reach the encoder surface from the first
        // moment.
        recorder.start();
    }

    public String getSavedPath() {
        return savedPath;
    }

    /** Stops the recording, which finishes the file, and releases the recorder and display. */
    public void quit() {
        try {
            // stop throws if no frames arrived. The finally block still releases everything.
            recorder.stop();
        } finally {
            recorder.release();
            display.release();
            projection.unregisterCallback(callback);
        }
    }
}
