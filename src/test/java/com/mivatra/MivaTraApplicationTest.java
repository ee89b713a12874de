/*
 * Checks under Robolectric that the manifest's application class is the one created and that its
 * onCreate ran to the end. The static context must be set, the notification channel must exist and
 * the ticket-cookies flag in the "_main_" preferences must be true.
 */
package com.mivatra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.mivatra.main.util.ApiEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MivaTraApplicationTest {

    @Test
    public void onCreateRunsToItsEndFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MivaTraApplication);
        assertNotNull(MivaTraApplication.getAppContext());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // getNotificationChannel returns null for an id that was never created.
        assertNotNull(notifications.getNotificationChannel(ApiEndpoints.getNotificationChannelId()));
        // the last step of onCreate
        assertTrue(app.getSharedPreferences("_main_", Context.MODE_PRIVATE).getBoolean("ticket_cookies_updated", false));
    }
}
