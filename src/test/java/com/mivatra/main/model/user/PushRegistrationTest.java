/*
 * Drives UserModel.registerPush under Robolectric and reads the stub server's device store over
 * HTTP to see what the push back-end received. Each test first initialises the push module, as the
 * app does, and then starts the server. The first test gives the device an FCM token and expects
 * three things to arrive: the token, the user id kept in shared preferences and the filters. The
 * second gives no token and expects the error result and an empty store.
 */
package com.mivatra.main.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivatra.Device;
import com.mivatra.StubServer;
import com.mivatra.main.R;
import com.mivatra.main.model.push.PushModel;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private Server server;
    /**
     * The Robolectric application; registration writes its shared preferences and the assertions
     * read them back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        PushModel.getInstance().init(context); // as the main screen does before any login
        server = StubServer.start();
    }

    @After
    public void stop() {
        // Guarded because start() can throw in init before the server is assigned, leaving it
        // null.
        if (server != null) server.stop();
    }

    /**
     * Fetches the stub server's device map, keyed by FCM token, as JSON; each call makes a fresh
     * request, so repeated polls see new entries.
     */
    private static JSONObject devices() throws Exception {
        return new JSONObject(new String(new URL("http://127.0.0.1:8089/push/devices").openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** After login the app registers with no listener: the token, then every filter on, reach the push back-end. */
    @Test
    public void registrationAfterLoginStoresTheTokenAndFilters() throws Exception {
        Device.hasFcmToken("000000000000", "fcm-token-1");
        UserModel.getInstance().registerPush(context, "access-token", null);
        // Registration runs in the background and the filters may arrive after the token, so the
        // wait holds until the entry exists and has at least one filter.
        StubServer.await(() -> {
            try {
                return devices().has("fcm-token-1") && devices().getJSONObject("fcm-token-1").getJSONObject("filters").length() > 0;
            } catch (Exception e) {
                // A failed read ends the test at once instead of being polled again as a false
                // result.
                throw new AssertionError(e);
            }
        });
        JSONObject device = devices().getJSONObject("fcm-token-1");
        // The user id sent with the device must match the one registration saved under pushUserId.
        assertEquals(context.getSharedPreferences("_main_", 0).getString("pushUserId", null), device.getString("user_id"));
        JSONObject filters = device.getJSONObject("filters");
        assertEquals(10, filters.length()); // the two header rows are not filters
        assertEquals(0, filters.getInt(context.getString(R.string.item_teams))); // ACCEPT
        assertEquals(1, filters.getInt(context.getString(R.string.item_homerun))); // an email item: DENY
        // registeredToken records which token was registered last.
        assertEquals("fcm-token-1", context.getSharedPreferences("_main_", 0).getString("registeredToken", null));
    }

    /** Offline there is no FCM token: the module's error reaches the screen's listener and nothing is registered. */
    @Test
    public void noTokenRunsTheErrorCallback() throws Exception {
        List<Integer> results = new ArrayList<>();
        UserModel.getInstance().registerPush(context, "access-token", results::add);
        // The listener is called asynchronously; the wait ends with its first result.
        StubServer.await(() -> !results.isEmpty());
        assertEquals(UserModel.PushRegistListener.RESULT_ERROR, (int) results.get(0));
        // An empty device map shows no token was posted.
        assertEquals(0, devices().length());
    }
}
