package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivatra.StubServer;
import com.mivatra.main.model.ticket.TicketModel;


import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketReceiverActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        TicketLauncherActivityTest.login();
        // The sender shares T2001: the link carries its id in Base64.
        String[] link = new String[1];
        TicketModel.getInstance().transfer(RuntimeEnvironment.getApplication(), "T2001", l -> link[0] = l, e -> {
            throw new AssertionError(e);
        });
        StubServer.await(() -> link[0] != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static TicketReceiverActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketReceiverActivity.class)
                .putExtra("ticket_id", Base64.encodeToString("T2001".getBytes(), Base64.NO_WRAP));
        TicketReceiverActivity activity = Robolectric.buildActivity(TicketReceiverActivity.class, intent).setup().get();
        StubServer.await(() -> activity.findViewById(com.mivatra.main.R.id.content).getVisibility() == android.view.View.VISIBLE);
        return activity;
    }

    private static AlertDialog awaitDialog(int count) throws Exception {
        StubServer.await(() -> ShadowDialog.getShownDialogs().size() >= count && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptOpensTheReceivedTicketAndASecondAcceptIsRefused() throws Exception {
        TicketReceiverActivity receiver = open();
        receiver.findViewById(2131361997).performClick();
        awaitDialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(() -> shadowOf(receiver).peekNextStartedActivity() != null);
        Intent detail = shadowOf(receiver).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T2001R", detail.getStringExtra("ticket_id"));

        // The same link again: the server's ER602 message is shown.
        int shown = ShadowDialog.getShownDialogs().size();
        open().findViewById(2131361997).performClick();
        TextView message = awaitDialog(shown + 1).findViewById(android.R.id.message);
        assertEquals("このチケットは受け取り済みです", message.getText().toString());
    }

    @Test
    public void rejectAsksThenEnds() throws Exception {
        TicketReceiverActivity receiver = open();
        receiver.findViewById(2131362520).performClick();
        awaitDialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(receiver::isFinishing);
    }
}
