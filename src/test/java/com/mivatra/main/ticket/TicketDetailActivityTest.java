/*
 * Reaches today's ticket detail through TicketRoute as a signed-in member, with the stub server
 * also answering the day's schedule events. The tests check the card, the QR code decoded back to
 * the ticket's id, the brightness toggle, transfer and revoke, resale, the banner tap's analytics
 * event and the day's ticket button. Each test starts from a freshly loaded detail screen.
 * Asynchronous work is met with StubServer.await, and activities started for a result are found
 * through TicketRoute.nextForResult.
 */
package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mivatra.Device;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.R;
import com.mivatra.main.display.ModalActivity;
import com.valvilio.tech.mobile.analytics.DeliveryStrategy;
import com.valvilio.tech.mobile.analytics.RatTracker;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Today's game, reached from the header's ticket button: the card, and what its buttons change on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {
    private Server server;
    private TicketDetailActivity activity;

    @Before
    public void start() throws Exception {
        // The day's events carry one ticket button.
        server = StubServer.start().on("/config/schedule_events/", r -> Server.Response.json(200, "{\"ticket_buttons\":[{\"title\":\"グルメ\","
                + "\"detail_link\":\"http://127.0.0.1:8089/gourmet.html\",\"selector\":\"didTap262:\",\"page_title\":\"グルメ\"}]}"));
        Device.networkUp();
        // Signs in and walks to the detail screen before each test, so each test begins with the
        // card loaded.
        activity = TicketRoute.todaysTicket();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Copies the ImageView's bitmap into ARGB pixels and lets ZXing try each format it knows;
     * decode throws if no code is found.
     */
    static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Waits until at least shown dialogs have appeared and the latest is a showing AlertDialog;
     * the count tells a second dialog from the first.
     */
    private static AlertDialog awaitDialog(int shown) throws Exception {
        StubServer.await(() -> ShadowDialog.getShownDialogs().size() >= shown && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The button's label follows the ticket's state, so this waits for the wanted label before
     * returning the button.
     */
    private Button transferButton(String text) throws Exception {
        StubServer.await(() -> text.contentEquals(((Button) activity.findViewById(R.id.transferButton)).getText()));
        return activity.findViewById(R.id.transferButton);
    }

    @Test
    public void showsTheSeatAndTheQrOfItsUtidAndTogglesBrightness() throws Exception {
        assertEquals("3番ゲート 1塁側 12列 5番", ((TextView) activity.findViewById(R.id.gateSeat)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.price)).getText().toString().contains("3,500円"));
        ImageView qr = activity.findViewById(R.id.qrCodeImage);
        // The QR image is set asynchronously.
        StubServer.await(() -> qr.getDrawable() != null);
        assertEquals("UTT1001", decode(qr));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.qrContainer).getVisibility());

        View brightness = activity.findViewById(R.id.brightnessButton);
        brightness.performClick();
        // The first tap forces full brightness and the second returns the window to the system
        // setting; a delta of 0 means exact equality.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);
        brightness.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void transferSharesTheLinkAndRevokeGivesTheTicketBack() throws Exception {
        transferButton(activity.getString(R.string.ticket_details_transfer_button)).performClick();
        // Transfer opens the system chooser for a result, and the share intent inside it carries
        // the receive link.
        Intent chooser = TicketRoute.nextForResult(activity, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/receive-ticket?ticket_id="));

        // Back from sharing the card reloads: the held ticket offers revoke, which asks, tells, and gives it back.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        transferButton(activity.getString(R.string.ticket_details_revoke_button)).performClick();
        // awaitDialog(2) waits for a second dialog, so the confirmation is not mistaken for the
        // report that follows it.
        awaitDialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The transfer label coming back shows the ticket is held again.
        transferButton(activity.getString(R.string.ticket_details_transfer_button));
        assertTrue(server.requests().toString().contains("/ticket/revoke?ticket_id="));
    }

    @Test
    public void resaleAsksThenOpensTheResalePage() throws Exception {
        Button resale = activity.findViewById(R.id.resaleButton);
        assertTrue(resale.isEnabled());
        resale.performClick();
        awaitDialog(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The resale page opens as a view intent for a result, its URL carrying the ticket id
        // T1001.
        assertEquals("http://127.0.0.1:8089/resale?ticket_id=T1001",
                TicketRoute.nextForResult(activity, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void theEventBannerTapIsSentBeforeTheNextBatch() throws Exception {
        // The module sends only once its cookie is in; from then on it batches every 60 s.
        StubServer.await(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /rat")));
        // The strategy is swapped in only after the first delivery has been seen in the request
        // log.
        RatTracker.Companion.getInstance().getEventDelivery().setDeliveryStrategy(new DeliveryStrategy() {
            @Override
            public int batchingDelay() {
                return 60;
            }
        });
        // Views.touch reports whether the touch was handled; the banner frame must take it.
        assertTrue(Views.touch(activity.findViewById(R.id.eventBannerFrame)));
        StubServer.await(() -> {
            // Each poll reads the server's event log afresh and looks for the event banner's page
            // name.
            try (InputStream in = new URL("http://127.0.0.1:8089/rat/events").openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"pgn\":\"myticket_event\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The event page is the one of the game's year.
        String url = TicketRoute.next(ModalActivity.class).getIntent().getStringExtra("url");
        // The year comes from the Tokyo date, so near New Year it can differ from the local year;
        // the URL is the failure message.
        assertTrue(url, url.startsWith("https://www.team.example/lp/event/detail/" + LocalDate.now(ZoneId.of("Asia/Tokyo")).getYear() + "/"));
    }

    @Test
    public void theDaysTicketButtonOpensItsPage() throws Exception {
        // The button is built from the schedule events answered in start(), which arrive
        // asynchronously.
        StubServer.await(() -> Views.withText(activity.getWindow().getDecorView(), "グルメ") != null);
        assertTrue(Views.touch(Views.withText(activity.getWindow().getDecorView(), "グルメ")));
        // Its tap opens a modal web view at the served detail link.
        assertEquals("http://127.0.0.1:8089/gourmet.html", TicketRoute.next(ModalActivity.class).getIntent().getStringExtra("url"));
    }
}
