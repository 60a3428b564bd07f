package com.fenvodor.mobilescreenrecorder.util;

import android.media.projection.MediaProjection;

/** Holds the screen-capture projection that the start screen was granted. */
public class Permission {
    /**
     * Null until the capture request is granted, and replaced on each grant.
     */
    public static MediaProjection mProjection;
}
