/*
 * Starts BackgroundPlayService under Robolectric and checks that it runs in the foreground with
 * its notification, id and text, and that destroying it leaves it stopped by itself.
 */
package com.mivatra.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayServiceTest {
    @Test
    public void startHoldsTheForegroundNotificationAndStopEndsIt() {
        // startCommand with flags 0 and start id 1 delivers one start command after onCreate.
        ServiceController<BackgroundPlayService> controller = Robolectric.buildService(BackgroundPlayService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The id the service passes when it goes to the foreground.
        assertEquals(101, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("Live Radio", notification.extras.getString(Notification.EXTRA_TEXT));
        controller.destroy();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
