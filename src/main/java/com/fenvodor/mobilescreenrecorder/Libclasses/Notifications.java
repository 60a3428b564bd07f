/*
 * Posts and removes the single ongoing recording notification under the fixed id 457. Calling
 * recording() again replaces the shown notification, and clear() removes it.
 */
package com.fenvodor.mobilescreenrecorder.Libclasses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenvodor.mobilescreenrecorder.R;

/** The ongoing notification shown while a recording runs. */
public class Notifications {
    public static final int NOTIFICATION_ID = 457;
    private static final String CHANNEL_ID = "recording";
    private final Context context;
    private final NotificationManager manager;

    public Notifications(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void recording() {
        // Channels exist only from Android 8.0; creating an existing channel again changes
        // nothing, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Recording", NotificationManager.IMPORTANCE_LOW));
        }
        // The chronometer counts from the post time, and setOngoing keeps the user from swiping
        // the notification away before clear().
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Screen Recorder")
                .setContentText("Recording...")
                .setUsesChronometer(true)
                .setOngoing(true)
                .build());
    }

    public void clear() {
        manager.cancel(NOTIFICATION_ID);
    }
}
