package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mivatra.StubServer;
import com.mivatra.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {
    private Server server;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        server = StubServer.start();
        TicketLauncherActivityTest.login();
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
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
