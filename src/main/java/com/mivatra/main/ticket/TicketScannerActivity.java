/*
 * Scans QR codes from the rear camera preview and submits each decoded code as a paper ticket. The
 * camera is opened and its preview started on resume and released on pause, and the texture view's
 * listener starts the preview once its surface exists. Each preview frame passes an atomic flag,
 * so only one frame at a time is rotated, cropped to the viewfinder square and decoded on a single
 * background thread. A hit is posted back to the main thread, which freezes the current image,
 * stops the preview and sends the code to the ticket model. The flag stays set until that request
 * finishes, and a failed request shows a timed error and restarts scanning.
 */
package com.mivatra.main.ticket;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.R;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.util.ActivityUtil;
import com.mivatra.main.util.ErrorDialogs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;


import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;


public class TicketScannerActivity extends BaseActivity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    /**
     * Main-thread handler that receives decoded codes from the executor and times the error
     * banner.
     */
    private final Handler handler = new Handler();
    /**
     * Set while a frame is being decoded or a scanned code is being looked up; it makes
     * onPreviewFrame drop frames and startPreview return early.
     */
    private final AtomicBoolean processing = new AtomicBoolean();
    /**
     * One worker thread, so frames are decoded strictly one after another and previewBuffer has a
     * single user.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private TextureView textureView;
    private TextView errorText;
    private View errorView;
    private ImageView previewImage;
    private ViewfinderView viewfinder;
    private Runnable hideErrorRunnable;

    private Camera camera;
    /**
     * Stays -1 when no back-facing camera exists, which makes onCreate finish the activity.
     */
    private int cameraId = -1;

    /**
     * Clockwise degrees between the camera image and the screen, from computeDisplayRotation; it
     * also drives rotateFrame and isPortrait.
     */
    private int displayOrientation;
    /**
     * Bitmap holding the frozen frame after a scan; it is recycled before the next frame is
     * accepted and on destroy.
     */
    private Bitmap lastFrame;
    /**
     * Size of the scaled preview in view pixels, set by startPreview and read by captureBitmap; it
     * is not the camera's own preview size.
     */
    private Size previewSize;
    /**
     * Reused buffer for rotated luminance frames, grown only when a larger frame arrives.
     */
    private byte[] previewBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent status bar with a full-screen layout lets the preview reach under the
        // status bar, and keeping the screen on stops it dimming while the user aims.
        getWindow().setStatusBarColor(0x0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.ticket_scanner_activity);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        textureView = findViewById(R.id.texture_view);
        previewImage = findViewById(R.id.preview_image);
        viewfinder = findViewById(R.id.viewfinder);
        errorView = findViewById(R.id.error_view);
        errorText = findViewById(R.id.error_text);
        hideErrorRunnable = this::hideError;

        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        // redirects to the main screen if the user is not signed in or the camera permission is missing
        if (!TicketModel.getInstance().hasToken() || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
            return;
        }

        // Picks the first back-facing camera and fixes its rotation for the display rotation at
        // creation; it is not recomputed later.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int id = 0; id < numCameras; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.cameraId = id;
                displayOrientation = computeDisplayRotation(info);
                break;
            }
        }

        if (cameraId == -1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the texture surface is not ready yet, startPreview returns early and
        // onSurfaceTextureAvailable starts the preview later through the listener set in
        // openCamera.
        openCamera();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued frame finish but accepts no new ones.
        executor.shutdown();
        recycleLastFrame();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the paper ticket screen started by openPaperTicket; a successful
        // result closes the scanner as well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void openCamera() {
        // When opening fails, the method returns before registering the surface listener, so no
        // preview is started from the surface callback.
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        // Continuous video focus keeps refocusing without explicit autoFocus calls; without
        // support the camera's default focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }

        // The listener is set only while a camera is open, so surface callbacks never start a
        // preview on a released camera.
        textureView.setSurfaceTextureListener(this);
    }

    private void recycleLastFrame() {
        if (lastFrame != null) {
            // The image view is cleared first so it never draws a recycled bitmap.
            previewImage.setImageDrawable(null);
            lastFrame.recycle();
            lastFrame = null;
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The listener is removed first so a surface callback cannot restart the preview while the
        // camera is being released.
        textureView.setSurfaceTextureListener(null);
        try {
            camera.stopPreview();
            camera.setPreviewTexture(null);
            camera.setPreviewCallback(null);
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera = null;
    }

    /**
     * Copies the first width*height bytes of the frame, the plane PlanarYUVLuminanceSource reads
     * as luminance, into previewBuffer, rotated by displayOrientation. It returns the size of the
     * rotated image.
     */
    private Size rotateFrame(byte[] frame, int width, int height) {
        int size = width * height;
        if (previewBuffer == null || previewBuffer.length < size) {
            previewBuffer = new byte[size];
        }

        // At 90 degrees, output pixel (row r, column c) takes source pixel (row height-1-c, column
        // r), a clockwise turn; for a 4x3 frame, output index 0 reads frame[8], the bottom-left
        // pixel.
        if (displayOrientation == 90) {
            // Each output row of length height is read up one source column.
            for (int y = 0; y < size; y++) {
                int x = y / height;
                previewBuffer[y] = frame[(height - y % height - 1) * width + x];
            }
            return new Size(height, width);
        } else if (displayOrientation == 180) {
            // At 180 degrees the buffer is the frame reversed: output index i reads
            // frame[size-1-i].
            for (int y = 0; y < size; y++) {
                int x = y % width;
                previewBuffer[y] = frame[(height - y / width - 1) * width + (width - x - 1)];
            }
            return new Size(width, height);
        } else if (displayOrientation == 270) {
            // At 270 degrees, output (r, c) takes source (c, width-1-r), a counter-clockwise turn;
            // for a 4x3 frame, output index 0 reads frame[3], the top-right pixel.
            for (int y = 0; y < size; y++) {
                int x = y / height;
                previewBuffer[y] = frame[(y % height) * width + (width - x - 1)];
            }
            return new Size(height, width);
        } else {
            // Any other orientation copies the plane unrotated.
            System.arraycopy(frame, 0, previewBuffer, 0, size);
            return new Size(width, height);
        }
    }

    private void startPreview() {
        // While a lookup is pending the frozen image stays, because this returns until processing
        // is cleared.
        if (camera == null || !textureView.isAvailable() || processing.get()) return;

        // This local Camera.Size shadows the previewSize field, which is set below to the scaled
        // view size instead.
        Camera.Size previewSize = choosePreviewSize();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);

        PointF previewScale = computePreviewScale(previewSize);

        Matrix matrix = new Matrix();
        // Scaling around the view centre makes the overflow equal on both sides, which matches the
        // centred crop in toBinaryBitmap.
        matrix.postScale(previewScale.x, previewScale.y, getViewWidth() / 2f, getViewHeight() / 2f);
        textureView.setTransform(matrix);
        // For a 1080x2160 view and a scale of (1.125, 1), this stores 1215x2160.
        this.previewSize = new Size((int) (getViewWidth() * previewScale.x), (int) (getViewHeight() * previewScale.y));

        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            // From here every preview frame arrives in onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (camera == null) return;

        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showError(String errorMsg) {
        // Removing the pending hide first keeps the banner up for a full 2000 ms after the latest
        // error.
        handler.removeCallbacks(hideErrorRunnable);
        errorView.setVisibility(View.VISIBLE);
        errorText.setText(errorMsg);
        handler.postDelayed(hideErrorRunnable, 2000);
    }

    /**
     * Rotates the frame and crops it, centred, to the part the scaled texture shows in the view.
     * It then crops again to the viewfinder square, mapping view pixels to frame pixels by scale.
     */
    private BinaryBitmap toBinaryBitmap(byte[] frame, int width, int height) {
        Size previewSize = rotateFrame(frame, width, height);
        byte[] data = previewBuffer;

        // crop the frame to the part that is visible in the view
        PlanarYUVLuminanceSource source;
        float previewRatio = (float) previewSize.getWidth() / previewSize.getHeight();
        float viewRatio = (float) getViewWidth() / getViewHeight();
        float scale;
        // Example: a 720x1280 rotated frame in a 1080x2160 view has ratio 0.5625 > 0.5, so scale =
        // 1280/2160 ≈ 0.593, newWidth = 640 and left = 40.
        if (previewRatio > viewRatio) {
            scale = (float) previewSize.getHeight() / getViewHeight();
            int newWidth = previewSize.getHeight() * getViewWidth() / getViewHeight();
            int left = (previewSize.getWidth() - newWidth) / 2;
            source = new PlanarYUVLuminanceSource(data, previewSize.getWidth(), previewSize.getHeight(),
                    left, 0, newWidth, previewSize.getHeight(), false);
        } else {
            scale = (float) previewSize.getWidth() / getViewWidth();
            int newHeight = previewSize.getWidth() * getViewHeight() / getViewWidth();
            int top = (previewSize.getHeight() - newHeight) / 2;
            source = new PlanarYUVLuminanceSource(data, previewSize.getWidth(), previewSize.getHeight(),
                    0, top, previewSize.getWidth(), newHeight, false);
        }

        // The viewfinder rect is in the viewfinder's own coordinates, so its top is shifted by the
        // viewfinder's Y offset before scaling. ZXing's crop offsets are relative to the centred
        // crop above.
        RectF rect = viewfinder.getRect();
        LuminanceSource croppedSource = source.crop(
                (int) (rect.left * scale),
                (int) ((rect.top + viewfinder.getY()) * scale),
                (int) (rect.width() * scale),
                (int) (rect.height() * scale));

        return new BinaryBitmap(new HybridBinarizer(croppedSource));
    }

    // picks the smallest supported preview size that covers the view, or the largest one if none does
    private Camera.Size choosePreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Sorting by ascending area makes the first match the smallest covering size; the sort
        // reorders the list returned by getSupportedPreviewSizes.
        Collections.sort(sizes, (s1, s2) -> compareSizesByArea(s1, s2));
        // When frames are not turned a quarter turn, camera width lines up with view width;
        // otherwise the sides are swapped before comparing.
        if (isPortrait()) {
            for (Camera.Size size : sizes) {
                if (size.width >= getViewWidth() && size.height >= getViewHeight()) {
                    return size;
                }
            }
        } else {
            for (Camera.Size size : sizes) {
                if (size.height >= getViewWidth() && size.width >= getViewHeight()) {
                    return size;
                }
            }
        }
        return sizes.get(sizes.size() - 1);
    }

    /**
     * Returns x and y scale factors for the texture view; one is 1 and the other is at least 1, so
     * the preview covers the view and overflows on one axis.
     */
    private PointF computePreviewScale(Camera.Size previewSize) {
        int previewWidth, previewHeight;
        if (isPortrait()) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        } else {
            previewWidth = previewSize.height;
            previewHeight = previewSize.width;
        }

        // scales the texture so that the preview keeps its aspect ratio and fills the view
        float previewRatio = (float) previewWidth / previewHeight;
        float viewRatio = (float) getViewWidth() / getViewHeight();
        if (previewRatio > viewRatio) {
            // Example: a 720x1280 aligned preview in a 1080x2160 view gives 0.5625 > 0.5, so x =
            // 0.5625*2160/1080 = 1.125 and the preview overflows the width by 12.5%.
            return new PointF(previewRatio * getViewHeight() / getViewWidth(), 1);
        } else if (previewRatio < viewRatio) {
            return new PointF(1, (float) previewHeight / previewWidth * getViewWidth() / getViewHeight());
        } else {
            return new PointF(1, 1);
        }
    }

    /**
     * Subtracts the display rotation from the sensor orientation and wraps the result into 0..359.
     * A sensor at 90 gives 0 with the display at ROTATION_90 and (90-270+360)%360 = 180 at
     * ROTATION_270.
     */
    private int computeDisplayRotation(Camera.CameraInfo cameraInfo) {
        int rotation;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }
        return (cameraInfo.orientation - rotation + 360) % 360;
    }

    /**
     * Both view sizes come from the texture view, so they are 0 before its first layout.
     */
    private int getViewHeight() {
        return textureView.getHeight();
    }

    private int getViewWidth() {
        return textureView.getWidth();
    }

    private boolean isPortrait() {
        // True for 0 and 180, where frames keep the camera's own width and height relative to the
        // view.
        return displayOrientation % 180 == 0;
    }

    private static int compareSizesByArea(Camera.Size lhs, Camera.Size rhs) {
        return Integer.compare(lhs.width * lhs.height, rhs.width * rhs.height);
    }

    /**
     * Runs on the main thread via the handler. The captured image stays visible until the next
     * accepted preview frame recycles it.
     */
    private void onCodeScanned(String qrCode) {
        previewImage.setImageBitmap(captureBitmap());
        readTicket(qrCode);
    }

    /**
     * Copies the texture view's current content into a new RGB_565 bitmap with no more pixels than
     * the screen. On OutOfMemoryError it returns null, which clears the preview image.
     */
    private Bitmap captureBitmap() {
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getRealSize(displaySize);

        // downscale preview bitmap if necessary to never have more pixels than the screen
        double downscaleFactor = Math.max(1, Math.sqrt(
                (double) (previewSize.getWidth() * previewSize.getHeight()) / (displaySize.x * displaySize.y)));
        // Example: a 1215x2160 preview on a 1080x2160 screen gives sqrt(1.125) ≈ 1.061, so the
        // bitmap is 1145x2036; previews smaller than the screen keep factor 1.
        int width = (int) (previewSize.getWidth() / downscaleFactor);
        int height = (int) (previewSize.getHeight() / downscaleFactor);

        try {
            lastFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            return textureView.getBitmap(lastFrame);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void openPaperTicket(String qrCode) {
        startActivityForResult(new Intent(this, PaperTicketActivity.class).putExtra("qr_code", qrCode), 1);
    }

    private void hideError() {
        errorView.setVisibility(View.GONE);
    }

    private void readTicket(String qrCode) {
        // Stopping the preview freezes the texture on the scanned frame while the ticket is looked
        // up.
        stopPreview();

        LoadingDialog.show(getSupportFragmentManager());

        TicketModel.getInstance().readPaperTicket(this, qrCode,
                response -> onTicketRead(qrCode, response),
                error -> onReadError(error));
    }

    private void onTicketRead(String qrCode, TicketDetail detail) {
        // The paper ticket screen opens only if the activity is still active. Processing is
        // cleared either way, but the preview stays stopped until the next resume.
        ActivityUtil.runIfActive(this, () -> openPaperTicket(qrCode));
        LoadingDialog.dismissCurrent();
        processing.set(false);
    }

    private void onReadError(VolleyError error) {
        showError(ErrorDialogs.getErrorMessage(this, error));
        LoadingDialog.dismissCurrent();
        // processing must be cleared before startPreview, which returns early while it is set.
        processing.set(false);
        startPreview(); // restart preview since no ticket could be read
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets the texture view release the surface texture itself.
        stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only one frame at a time is handed to the executor; frames that arrive in the meantime
        // are dropped.
        if (!processing.compareAndSet(false, true)) {
            return;
        }

        // New frames get here only after the previous decode or lookup ends, so this is where the
        // frozen image from the last scan is removed.
        recycleLastFrame();

        executor.execute(() -> processFrame(data, camera));
    }

    private void processFrame(byte[] data, Camera camera) {
        decodeFrame(data, camera);
    }

    private void decodeFrame(byte[] data, Camera camera) {
        Camera.Size previewSize;
        try {
            // Parameters are read on the worker thread. If onPause released the camera in the
            // meantime, this throws, and the flag is cleared so scanning can resume.
            previewSize = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            processing.set(false);
            return;
        }
        BinaryBitmap image = toBinaryBitmap(data, previewSize.width, previewSize.height);
        try {
            QRCodeReader reader = new QRCodeReader();
            String qrCode = reader.decode(image).getText();
            // A non-empty result leaves processing set; the main thread clears it when the ticket
            // lookup ends.
            if (!TextUtils.isEmpty(qrCode)) {
                handler.post(() -> onCodeScanned(qrCode));
                return;
            }
        } catch (NotFoundException ignored) {
        } catch (ChecksumException | FormatException e) {
            // ignore
        }
        // Reached when there is no QR code, a bad checksum, a format error or empty text, so the
        // next frame may be decoded.
        processing.set(false);
    }
}
