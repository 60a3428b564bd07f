/*
 * Opens the start screen and checks that it sets spath to the app's external files directory and
 * that its buttons open the creations screen or, without overlay permission, the overlay settings.
 * It then starts the floating recorder and checks that the media projection it obtains is stored
 * in Permission.mProjection and shared with the service, which posts one notification.
 */
package com.fenvodor.mobilescreenrecorder;

import static com.fenvodor.mobilescreenrecorder.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.provider.Settings;

import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.fenvodor.mobilescreenrecorder.util.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void buttonsOpenCreationsOverlayPermissionAndTheFloatingRecorder() throws Exception {
        COM_IMPETUS_StartActivity start = Robolectric.buildActivity(COM_IMPETUS_StartActivity.class).setup().get();
        assertEquals(app().getExternalFilesDir(null).getAbsolutePath(), COM_IMPETUS_StartActivity.spath);
        start.findViewById(R.id.creation).performClick();
        assertEquals(COM_IMPETUS_CreationActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // With overlay permission denied, the start button opens the overlay settings screen
        // instead of the widget.
        ShadowSettings.setCanDrawOverlays(false);
        start.findViewById(R.id.start).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(start).getNextStartedActivity().getAction());

        // Cleared so that the non-null check shows this start obtained the projection.
        Permission.mProjection = null;
        FloatingControlService service = TestSupport.startFloatingRecorder();
        assertNotNull(Permission.mProjection);
        assertEquals(Permission.mProjection, service.mMediaProjection);
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).size());
    }
}
