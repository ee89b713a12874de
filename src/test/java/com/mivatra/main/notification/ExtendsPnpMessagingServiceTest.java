/*
 * Runs ExtendsPnpMessagingService.onMessageReceived on hand-built FCM messages and checks the
 * notification it posts and where a tap on it leads. Robolectric's shadowed ActivityManager sets
 * whether the app counts as in the foreground or cached, and the tap's target differs between the
 * two. In the background the tap goes through the splash screen and the main screen to the
 * selector's screen, and the stub server's device store records the push id as read. The
 * background tests first register a guest device, so the push module holds the token the read mark
 * is filed under.
 */
package com.mivatra.main.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.messaging.RemoteMessage;
import com.mivatra.Device;
import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;
import com.mivatra.main.SelectLoginActivity;
import com.mivatra.main.SplashActivity;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.mission.MissionActivity;
import com.mivatra.main.model.push.PushModel;
import com.mivatra.main.util.AppHelper;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is decoded
public class ExtendsPnpMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Robolectric, it keeps each posted notification for the waits and checks below.
     */
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Builds a message from the data map and hands it straight to a freshly created service; rid
     * also forms the message id and collapse key, so a map without rid gives both the suffix null.
     */
    private void deliver(Map<String, String> data) {
        RemoteMessage message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .setMessageId("m-" + data.get("rid")).setCollapseKey("c-" + data.get("rid")).setData(data).build();
        Robolectric.buildService(ExtendsPnpMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Makes the app's single running process report the given importance; the two importances used
     * here lead to different tap targets.
     */
    private void app(int importance) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        app.importance = importance;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(app));
    }

    /**
     * Reads the raw device store as a string so callers can search it; an IO failure becomes an
     * assertion error.
     */
    private static String devices() {
        try {
            return new String(new URL("http://127.0.0.1:8089/push/devices").openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Posting can happen after a delay, so this waits for the first notification and returns it.
     */
    private Notification awaitNotification() throws Exception {
        StubServer.await(() -> shadowOf(notifications).getAllNotifications().size() > 0);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /** A guest whose device is registered; the push module then knows the FCM token the read mark goes with. */
    private void guestWithRegisteredDevice() throws Exception {
        Device.hasFcmToken("000000000000", "fcm-token-1");
        AppHelper.getInstance().setLicenceAgreed(context, true);
        PushModel.getInstance().init(context); // as the main screen does before any login
        SelectLoginActivity select = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        // The guest login starts the registration; the wait ends once the deny-type request has
        // reached the server.
        select.findViewById(R.id.guestLoginButton).performClick();
        StubServer.await(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /push/denytype")));
    }

    /**
     * In the background, a push posts the notification with its text and the served picture; its tap starts the
     * app, which marks the push read and opens the screen the selector names.
     */
    @Test
    public void pushPostsANotificationWhoseTapOpensTheSelectorsScreen() throws Exception {
        guestWithRegisteredDevice();
        // Cached importance counts as background, so the tap goes through the splash screen.
        app(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Map<String, String> data = new HashMap<>();
        data.put("message", "Game starts at 18:00");
        data.put("attachment", "http://127.0.0.1:8089/movies/info/poster.png");
        data.put("custom-selector", context.getString(R.string.selector_key_mission));
        data.put("rid", "r-1");
        deliver(data);
        Notification notification = awaitNotification();
        assertEquals("Game starts at 18:00", notification.extras.getString(Notification.EXTRA_TEXT));
        // The title is compared with the string behind that resource id.
        assertEquals(context.getString(2131886122), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // The large icon is the served picture, checked by its width of 16 pixels.
        assertEquals(16, ((BitmapDrawable) notification.getLargeIcon().loadDrawable(context)).getBitmap().getWidth());

        assertEquals(MissionActivity.class.getName(), opened(notification).getComponent().getClassName());
        // The read mark is sent after the tap, so this waits until the device store lists r-1 as
        // read.
        StubServer.await(() -> devices().contains("\"read\":[\"r-1\"]"));
    }

    /** The notification's tap starts the app through the splash screen; what the main screen then opens. */
    private Intent opened(Notification notification) throws Exception {
        // Sending the PendingIntent records the started activity on the application, not on any
        // activity.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // Each screen is built from the intent the previous one started, replaying the app's start
        // by hand.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The splash screen hands on asynchronously; peeking waits without taking the intent that
        // the next line takes.
        StubServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clears earlier notifications so that awaitNotification returns this push's notification,
     * then follows its tap. The push has a home selector plus one extra key, and that key can
     * replace the selector.
     */
    private Intent openedByPush(String rid, String key, String value) throws Exception {
        notifications.cancelAll();
        Map<String, String> data = new HashMap<>(Map.of("message", "News", "rid", rid, "custom-selector", context.getString(R.string.selector_key_home)));
        data.put(key, value);
        deliver(data);
        return opened(awaitNotification());
    }

    /** The push's coupon code opens the coupon list, its content key that content, a selector of a named content its page. */
    @Test
    public void pushKeysOpenTheirContents() throws Exception {
        guestWithRegisteredDevice();
        app(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(R.string.main_content_coupon, openedByPush("r-2", "coupon_code", "C1").getIntExtra("contentType", 0));
        notifications.cancelAll();
        // This push carries a coupon code and no selector at all, so it is built here instead of
        // through openedByPush.
        deliver(Map.of("message", "News", "rid", "r-5", "coupon_code", "C2"));
        assertEquals(R.string.main_content_coupon, opened(awaitNotification()).getIntExtra("contentType", 0));
        assertEquals(R.string.main_content_ticket, openedByPush("r-3", "content", "ticket").getIntExtra("contentType", 0));
        // Replacing the home selector with the boat race selector sends the tap to the SSO bridge.
        Intent boatRace = openedByPush("r-4", "custom-selector", context.getString(R.string.selector_key_boat_race));
        assertEquals(SsoActivity.class.getName(), boatRace.getComponent().getClassName());
    }

    /** With the app on screen the tap goes straight to the main screen; a push without an image posts at once. */
    @Test
    public void inTheForegroundTheTapOpensTheMainScreen() throws Exception {
        // Foreground importance and no guest login: only the notification and its saved intent are
        // checked.
        app(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        deliver(Collections.singletonMap("message", "Hello"));
        Notification notification = awaitNotification();
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent's saved intent is read without sending it; it names the main screen
        // directly.
        assertEquals(NewMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
