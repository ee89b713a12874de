/*
 * Checks the rich push module end to end under Robolectric, with native graphics so the served
 * picture is really decoded. The payload's rich template holds a banner and an extended layout,
 * and RichPushNotification posts it under id 42. The test waits until the extended layout's image
 * has loaded from the local server, then inflates both RemoteViews to check texts, image and
 * button label. It clicks the button and follows the broadcast to RichPushActionsReceiver and on
 * to the host's callback action, then taps the banner to check the launcher activity starts. shown
 * applies RemoteViews into a fresh parent, and posted reads notification 42 back from the shadow
 * NotificationManager.
 */
package com.valvilio.tech.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatra.StubServer;

import java.util.HashMap;
import java.util.Map;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is decoded
public class RichPushNotificationTest {
    /**
     * Both layouts' media01 entries name the same poster on the local server.
     */
    private static final String IMAGE = "{\"type\":\"image\",\"source\":\"http://127.0.0.1:8089/movies/info/poster.png\"}";
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private View shown(android.widget.RemoteViews views) {
        // apply inflates a new view tree on every call, so each call shows the notification as it
        // was last posted.
        return views.apply(context, new FrameLayout(context));
    }

    private Notification posted() {
        // 42 is the id given to the RichPushNotification constructor below.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(42);
    }

    /**
     * A host app hands a rich payload to the module: its banner and extended layouts show the texts and the served
     * picture, and a callback button's tap reaches the actions receiver, which passes it on to the host as a broadcast.
     */
    @Test
    public void richPayloadShowsItsLayoutAndItsButtonReachesTheActionsReceiver() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("rid", "r-9");
        data.put(RichPushNotification.RICH_TEMPLATE_KEY, "{\"banner\":{\"id\":\"template_banner_01\",\"media01\":" + IMAGE
                + ",\"text01\":{\"content\":\"Rain delay\",\"style\":\"bold\"}},\"extended\":{\"id\":\"template_extended_01\","
                + "\"text01\":{\"content\":\"Play resumes at 19:00\",\"style\":\"normal\"},\"media01\":" + IMAGE
                + ",\"button01\":{\"label\":\"Remind me\",\"isVisible\":true,\"action\":{\"type\":\"callback\"}}}}");
        // The id 42 is also what the forwarded button action ends with.
        RichPushNotification rich = new RichPushNotification(context, 42);
        assertTrue(rich.isRichPushNotification(data));
        rich.showRichPushNotification(data, "rich");
        // The picture is fetched asynchronously, so the posted notification is re-read until its
        // extended layout's image has a drawable.
        StubServer.await(() -> ((ImageView) shown(posted().bigContentView).findViewById(R.id.image_media_01)).getDrawable() != null);

        View banner = shown(posted().contentView);
        assertEquals("Rain delay", ((TextView) banner.findViewById(R.id.text_01)).getText().toString());
        // The decoded bitmap must be 16 pixels wide, the served poster's width, which needs the
        // native graphics mode set on the class.
        assertEquals(16, ((BitmapDrawable) ((ImageView) banner.findViewById(R.id.image_media_01)).getDrawable()).getBitmap().getWidth());
        View extended = shown(posted().bigContentView);
        assertEquals("Play resumes at 19:00", ((TextView) extended.findViewById(R.id.text_01)).getText().toString());
        assertEquals("Remind me", ((TextView) extended.findViewById(R.id.button_text_01)).getText().toString());

        extended.findViewById(R.id.button_01).performClick();
        // The tap first sends an explicit broadcast to RichPushActionsReceiver, which is the last
        // one recorded.
        Intent tap = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals(RichPushActionsReceiver.class.getName(), tap.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle(); // the manifest's receiver takes it
        // After the receiver has run, the newest broadcast is the one it forwards:
        // BUTTON_01_ACTION with the notification id 42 appended.
        Intent callback = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals(RichPushNotification.BUTTON_01_ACTION + "42", callback.getAction());

        // On Android 12+ the banner's tap opens the app's launcher screen itself.
        banner.findViewById(R.id.main_container).performClick();
        // Only the components are compared, since whole intents would also compare flags and
        // extras.
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(),
                shadowOf(context).getNextStartedActivity().getComponent());
    }
}
