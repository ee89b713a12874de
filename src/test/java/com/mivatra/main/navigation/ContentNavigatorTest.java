/*
 * Checks where ContentNavigator.selectContent sends the main screen for several selector keys,
 * reading the intents Robolectric records rather than launching them. The Before method builds a
 * real NewMainActivity against the stub server and clears the intents its own start-up produced.
 * Each assertion therefore sees only what the selector started: the main screen with an extra, the
 * SSO bridge with a selector and URL, a modal web view, or nothing.
 */
package com.mivatra.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.util.ApiEndpoints;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentNavigatorTest {
    private Server server;
    /**
     * Kept so the mymemory intent can be delivered back to the same activity through newIntent.
     */
    private ActivityController<NewMainActivity> controller;
    private NewMainActivity main;

    @Before
    public void open() throws Exception {
        server = StubServer.start();
        controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        main = controller.get();
        // Without this, getNextStartedActivity could return an intent from the activity's own
        // start-up instead of the selector's.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void stadiumAndMymemorySelectorsReachTheMainScreen() {
        ContentNavigator.getInstance().selectContent(main, main.getString(R.string.selector_key_stadium), "", "");
        Intent stadium = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), stadium.getComponent().getClassName());
        assertEquals(true, stadium.getBooleanExtra("click_stadium", false));

        ContentNavigator.getInstance().selectContent(main, main.getString(R.string.selector_key_mymemory), "", "");
        // Feeding the started intent back as a new intent lets the activity's own handling set
        // myMemoryRequested, which the next line reads.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(true, main.myMemoryRequested);
    }

    @Test
    public void selectorsReachSsoModalAndNothing() {
        // The coupon list goes through SSO under the mypage selector, with its URL taken from
        // ApiEndpoints.
        ContentNavigator.getInstance().selectContent(main, main.getString(R.string.selector_key_coupon_list), "", "Coupons");
        Intent sso = shadowOf(main).getNextStartedActivity();
        assertEquals(SsoActivity.class.getName(), sso.getComponent().getClassName());
        assertEquals(main.getString(R.string.selector_mypage), sso.getStringExtra("selector"));
        assertEquals(ApiEndpoints.getCouponListUrl(), sso.getStringExtra("url"));

        ContentNavigator.getInstance().selectContent(main, main.getString(R.string.selector_key_webview_a), "http://127.0.0.1:8089/page", "Page");
        Intent modal = shadowOf(main).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), modal.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/page", modal.getStringExtra("url"));

        // An unrecognised selector key starts nothing, so the next started intent is null.
        ContentNavigator.getInstance().selectContent(main, "didTapNothing:", "", "");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
