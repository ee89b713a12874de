/*
 * Drives the camera path from the My tickets list to an exchanged e-ticket under Robolectric. The
 * test starts the local server and registers a back camera with ShadowCamera. It then goes through
 * the permission explanation and the grant, and feeds a built preview frame holding a QR code into
 * the scanner's camera callback. latestAlert waits for a showing dialog before returning it, and
 * frame places the code inside the viewfinder square. The scanned code opens PaperTicketActivity,
 * whose exchange button and confirmation dialog lead to TicketDetailActivity. The scanner's camera
 * field is read only after onSurfaceTextureAvailable has been called.
 */
package com.mivatra.main.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.R;

import java.util.Arrays;

import localserver.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** My tickets' camera button: the paper ticket's QR read by the scanner, then exchanged for an e-ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketScannerActivityTest {
    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    private static AlertDialog latestAlert() throws Exception {
        // Polls until the newest dialog is an AlertDialog that is showing, because the dialog can
        // appear after asynchronous work and reading getLatestDialog at once could return an older
        // or not yet shown one.
        StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The camera's preview frame (NV21, grey) as the user aims it: the paper ticket's QR code fills
     * the viewfinder's square. The preview fills the view's height, centred.
     */
    private static byte[] frame(String code, Camera.Size size, TicketScannerActivity scanner) throws Exception {
        ViewfinderView viewfinder = scanner.findViewById(R.id.viewfinder);
        // Maps view pixels to preview pixels using heights only, since the preview fills the
        // view's height; e.g. a 480-row preview in a 960-pixel-high view gives 0.5.
        float scale = (float) size.height / scanner.findViewById(R.id.texture_view).getHeight();
        // The code's side is 90% of the viewfinder square in preview pixels, so the whole code
        // sits inside the scan area with a margin.
        int side = (int) (viewfinder.getRect().width() * scale * 0.9f);
        // Centred horizontally because the preview is centred; e.g. width 640 and side 200 give
        // left 220.
        int left = size.width / 2 - side / 2;
        // The viewfinder's top plus its rect's centre, scaled to preview pixels, is the square's
        // centre; half a side is taken off to get the code's top row.
        int top = (int) ((viewfinder.getY() + viewfinder.getRect().centerY()) * scale) - side / 2;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full luminance plane of width*height bytes followed by half as many chroma
        // bytes; e.g. 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 leaves the chroma bytes neutral so the image is grey; the loop below only overwrites
        // the luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels outside the code's square count as light and become 255, like the code's
                // own quiet border.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void aScannedPaperTicketIsExchangedAndItsNewTicketOpens() throws Exception {
        server = StubServer.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera under id 0 so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        TicketRoute.todaysTicket().findViewById(R.id.myTicketsButton).performClick();
        TicketsActivity list = TicketRoute.next(TicketsActivity.class);

        // Without the permission the app explains first, then the system asks; the user allows.
        assertTrue(Views.touch(list.findViewById(R.id.camera_button)));
        AlertDialog explain = latestAlert();
        assertEquals(list.getString(R.string.camera_permission_message), ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(() -> shadowOf(list).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is set on the application shadow before the result callback, so any permission
        // check made from the callback sees the camera allowed.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // The display gives the preview its surface; the camera delivers a frame showing the paper ticket.
        TicketScannerActivity scanner = TicketRoute.next(TicketScannerActivity.class);
        TextureView texture = scanner.findViewById(R.id.texture_view);
        // The view is given a texture and the activity's surface listener is called directly, in
        // place of the display providing the surface.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        scanner.onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        // The scanner keeps its Camera in the private field camera; reflection reaches it so the
        // shadow's preview callback can be invoked.
        java.lang.reflect.Field field = TicketScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        // The frame is built at the camera's reported preview size, so its byte layout matches the
        // size the scanner decodes with.
        shadowOf(camera).invokePreviewCallback(frame("PAPER-5001", camera.getParameters().getPreviewSize(), scanner));

        PaperTicketActivity paper = TicketRoute.next(PaperTicketActivity.class);
        StubServer.await(() -> paper.findViewById(R.id.content).getVisibility() == android.view.View.VISIBLE);
        paper.findViewById(R.id.exchangeButton).performClick();
        AlertDialog done = latestAlert();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen must receive the new ticket's id in the ticket_id extra, not the
        // scanned paper code.
        assertEquals("P5001", TicketRoute.next(TicketDetailActivity.class).getIntent().getStringExtra("ticket_id"));
    }
}
