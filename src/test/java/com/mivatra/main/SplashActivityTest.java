/*
 * Robolectric tests of the splash screen's version check. Each test serves a force-update config
 * from the stub server and checks whether the splash moves on to NewMainActivity or holds at a
 * dialog. Three version pairs are compared against the installed version, which 1.0.0 already
 * satisfies: both 1.0.0 goes straight on, a forced 1.0.1 blocks, and a latest 1.1.0 with a forced
 * 1.0.0 asks but can be passed. A fourth case starts with no server so that the request fails.
 */
package com.mivatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mivatra.StubServer;

import localserver.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Null until serve runs; the network-error test builds the activity before any server exists,
     * so stop guards for null.
     */
    private Server server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Starts the stub server with the config route answering JSON built from the two version
     * strings and a fixed update text, which the forced-update test reads back as the dialog
     * message.
     */
    private void serve(String latest, String force) throws Exception {
        server = StubServer.start().on("/config/force_update.json", request -> Server.Response.json(200,
                "{\"latest_version\":\"" + latest + "\",\"force_update_version\":\"" + force + "\",\"update_text\":\"Update now\"}"));
    }

    /**
     * Waits with peek so the intent stays queued, then takes it with get so that it is consumed
     * exactly once.
     */
    private static Intent awaitStarted(SplashActivity splash) throws Exception {
        StubServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void sameVersionOpensTheMainScreen() throws Exception {
        serve("1.0.0", "1.0.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NewMainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateLeavesNoWayOn() throws Exception {
        // Force version 1.0.1 is above the installed one, so the update is mandatory: the dialog
        // must not be cancelable, must offer no visible negative button, and the splash stays
        // open.
        serve("2.0.0", "1.0.1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update now", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void optionalUpdateCanBePassed() throws Exception {
        // Latest is above the installed version but force is not, so the update is optional and
        // the negative button leads on to the main screen.
        serve("1.1.0", "1.0.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(NewMainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void networkErrorOffersRetryThatAsksAgain() throws Exception {
        // No server is running yet, so the config request fails and the splash shows the androidx
        // retry dialog rather than the platform AlertDialog of the update cases.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog retry = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The server starts only after the failure, so the retry's second request succeeds.
        serve("1.0.0", "1.0.0");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(NewMainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }
}
