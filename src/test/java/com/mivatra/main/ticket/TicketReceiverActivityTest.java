package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;
import com.mivatra.main.SsoActivity;
import com.mivatra.main.UriProxyActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The link of a transferred ticket, opened on the receiving phone: the transfer is accepted or rejected. */
@RunWith(RobolectricTestRunner.class)
public class TicketReceiverActivityTest {
    private Server server;
    private String link;

    /** The member shares today's first seat (the stand-in has one member, who also receives it). */
    @Before
    public void transfer() throws Exception {
        server = StubServer.start();
        TicketDetailActivity sender = TicketRoute.todaysTicket();
        sender.findViewById(R.id.transferButton).performClick();
        Intent share = TicketRoute.nextForResult(sender, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        Matcher url = Pattern.compile("http\\S*/receive-ticket\\?ticket_id=\\S+").matcher(share.getStringExtra(Intent.EXTRA_TEXT));
        url.find();
        link = url.group();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The phone opens the shared link: Play services hands the app its dynamic link (the deep link in
     * the intent's extra), the main screen follows it through the SSO bridge to the receiver.
     */
    private TicketReceiverActivity open() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.earles_app_dia_base)));
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link, 0, 0L, null, null), view,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        Robolectric.buildActivity(UriProxyActivity.class, view).setup();
        TicketRoute.next(NewMainActivity.class);
        TicketRoute.next(SsoActivity.class);
        TicketReceiverActivity receiver = TicketRoute.next(TicketReceiverActivity.class);
        StubServer.await(() -> receiver.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return receiver;
    }

    /** The dialog with this message, once it shows. */
    private static AlertDialog dialog(String message) throws Exception {
        return (AlertDialog) Views.dialogWithMessage(message);
    }

    @Test
    public void acceptOpensTheReceivedTicketAndTheSameLinkAgainIsRefused() throws Exception {
        TicketReceiverActivity receiver = open();
        receiver.findViewById(R.id.confirmButton).performClick();
        dialog(receiver.getString(R.string.ticket_receive_open_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TicketDetailActivity received = TicketRoute.next(TicketDetailActivity.class);
        assertEquals("T1001R", received.getIntent().getStringExtra("ticket_id"));

        // The same link again: the server's ER602 and its message.
        open().findViewById(R.id.confirmButton).performClick();
        dialog("このチケットは受け取り済みです");
    }

    @Test
    public void rejectAsksThenEnds() throws Exception {
        TicketReceiverActivity receiver = open();
        receiver.findViewById(R.id.rejectButton).performClick();
        dialog(receiver.getString(R.string.ticket_reject_confirm_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(receiver.getString(R.string.ticket_receive_done_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(receiver::isFinishing);
    }
}
