package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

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
import com.mivatra.StubServer;
import com.mivatra.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        TicketLauncherActivityTest.login();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The detail screen of today's game, as the launcher or the list opens it. */
    static TicketDetailActivity openToday() throws Exception {
        Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 18:00:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity.class)
                .putExtra("venue_id", "V01").putExtra("start_date", start);
        ActivityController<TicketDetailActivity> controller = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().visible();
        StubServer.await(() -> controller.get().findViewById(R.id.gateSeat) != null);
        return controller.get();
    }

    static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void transferSharesTheLinkAndRevokeGivesTheTicketBack() throws Exception {
        TicketDetailActivity activity = openToday();
        Button transfer = activity.findViewById(R.id.transferButton);
        transfer.performClick();
        StubServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/receive-ticket?ticket_id="));

        // Reloaded, the held ticket offers revoke; revoking asks, tells, and gives it back.
        Button revoke = openToday().findViewById(R.id.transferButton);
        assertEquals(activity.getString(R.string.ticket_details_revoke_button), revoke.getText().toString());
        revoke.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(() -> ShadowDialog.getShownDialogs().size() > 1 && ((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Button back = openToday().findViewById(R.id.transferButton);
        assertEquals(activity.getString(R.string.ticket_details_transfer_button), back.getText().toString());
    }

    @Test
    public void showsTheSeatAndTheQrOfItsUtidAndTogglesBrightness() throws Exception {
        TicketDetailActivity activity = openToday();
        assertEquals("3番ゲート 1塁側 12列 5番", ((TextView) activity.findViewById(R.id.gateSeat)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.price)).getText().toString().contains("3,500円"));
        ImageView qr = activity.findViewById(R.id.qrCodeImage);
        StubServer.await(() -> qr.getDrawable() != null);
        assertEquals("UTT1001", decode(qr));

        View brightness = activity.findViewById(2131361914);
        brightness.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);
        brightness.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }
}
