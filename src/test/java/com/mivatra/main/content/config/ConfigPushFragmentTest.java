/*
 * Robolectric tests of the push notification settings screen opened in ModalActivity. They count
 * the rows in the email and team groups, check the all switch's confirm dialog, and flip one
 * item's switch against the stub server's push back end. open builds the modal, and group and row
 * walk its view tree by position and title. ticketSwitch prepares a guest with an FCM token and
 * waits until the registration has turned the ticket switch on. The server is stopped after each
 * test when one was started.
 */
package com.mivatra.main.content.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.mivatra.Device;
import com.mivatra.R;
import com.mivatra.SignIn;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.display.ModalActivity;
import com.mivatra.main.model.push.PushModel;
import com.valvilio.tech.mobile.push.model.FilterType;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigPushFragmentTest {
    /**
     * Set by open; group, row lookups and the tests read views through it, so open must run first.
     */
    private ModalActivity modal;
    private Server server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** As ContentNavigator.openContent opens content 2131886290 (More's settings row). */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("contentType", 2131886290);
        modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    /** The email (top) or team group of rows. */
    private ViewGroup group(boolean email) {
        // Takes the first fragment's root view and its first child; the email rows are its child 2
        // and the team rows its child 4, so these fixed indices follow the layout's order.
        ViewGroup root = (ViewGroup) ((ViewGroup) modal.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        return (ViewGroup) root.getChildAt(email ? 2 : 4);
    }

    private static View row(ViewGroup layout, String title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            // Matches the row's title text exactly and returns the first such row; each child is
            // expected to contain an R.id.title TextView.
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void oneRowPerItemInEmailAndTeamGroupsAndTheAllSwitchAsksFirst() throws Exception {
        server = StubServer.start();
        // The screen is reached from the main screen, which sets up the content classes.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        open();
        // Six rows in the email group and four in the team group come from the served items.
        assertEquals(6, group(true).getChildCount());
        assertEquals(4, group(false).getChildCount());
        View info = row(group(false), "お知らせ");
        assertEquals("イベントやキャンペーンのお知らせ", ((TextView) info.findViewById(R.id.sub_title)).getText().toString());
        modal.findViewById(R.id.switchAllButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Push通知を開始します", shadowOf(confirm).getTitle().toString());
    }

    /** A guest on a device with an FCM token, on the settings screen once its first registration has answered. */
    private View ticketSwitch() throws Exception {
        server = StubServer.start();
        Device.hasFcmToken("000000000000", "fcm-token-1");
        SignIn.asGuest();
        open();
        // Waits until no LoadingDialog fragment is attached to the modal.
        StubServer.await(() -> modal.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoadingDialog));
        View ticket = row(group(false), "チケット情報").findViewById(R.id.push_sw);
        // the loading dialog may not be up yet: the registration's answer is what turns the switch on
        StubServer.await(() -> ((Checkable) ticket).isChecked());
        return ticket;
    }

    @Test
    public void turningAnItemOffStoresItAndDeniesItAtThePushBackEnd() throws Exception {
        View ticket = ticketSwitch();
        // Turning the switch off must store DENY for ticket locally and, at the back end, set the
        // ticketing filter to 1 while the teams filter stays 0.
        ticket.performClick();
        StubServer.await(() -> !((Checkable) ticket).isChecked());
        assertEquals(FilterType.DENY, PushModel.getInstance().getCurrentStates(R.string.id_push_mivatra_item).get("ticket"));
        // Reads the stub server's device list directly over HTTP; it is keyed by the FCM token set
        // in ticketSwitch.
        JSONObject devices = new JSONObject(new String(new URL("http://127.0.0.1:8089/push/devices").openStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject filters = devices.getJSONObject("fcm-token-1").getJSONObject("filters");
        assertEquals(1, filters.getInt(modal.getString(R.string.item_ticketing)));
        assertEquals(0, filters.getInt(modal.getString(R.string.item_teams)));
    }

    @Test
    public void aFailedChangeShowsTheDialogAndLeavesTheSwitch() throws Exception {
        View ticket = ticketSwitch();
        // With the server stopped, the change request fails.
        server.stop();
        ticket.performClick();
        // The first-run guide of the main screen behind may be showing too, so the error dialog is looked for by its text.
        Views.dialogWithMessage("設定を変更できませんでした。\n再度お試しください。");
        // After the failure the switch is still on and the stored state for ticket is not DENY.
        assertTrue(((Checkable) ticket).isChecked());
        assertFalse(PushModel.getInstance().getCurrentStates(R.string.id_push_mivatra_item).get("ticket") == FilterType.DENY);
    }
}
