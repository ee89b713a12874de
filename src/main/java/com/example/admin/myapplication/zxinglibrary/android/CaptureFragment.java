/*
 * Runs a camera QR and barcode scan inside a parent fragment. Once the preview surface exists it
 * opens the camera, starts a DecodeThread and asks for one preview frame. Each frame goes to the
 * decode thread's handler, and the outcome comes back to this fragment's main-looper handler. On
 * success the text goes to the parent's ScanCallback; on failure the next single frame is
 * requested. The camera and decodeThread fields are shared by the surface, preview and handler
 * callbacks. surfaceDestroyed releases the camera, tells the decode thread to quit and drops
 * queued results.
 */
package com.example.admin.myapplication.zxinglibrary.android;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.admin.myapplication.zxinglibrary.bean.ZxingConfig;
import com.example.admin.myapplication.zxinglibrary.decode.DecodeHandler;
import com.example.admin.myapplication.zxinglibrary.decode.DecodeThread;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * <p> 描述: 扫码界面. Shows the camera preview, hands preview frames one at a time to a DecodeThread,
 * and passes the first decoded text to its parent fragment, which must be a {@link ScanCallback}.
 * Takes its {@link ZxingConfig} from the Serializable argument "zxingConfig".
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Implemented by the fragment that adds a CaptureFragment to its child fragment manager.
     */
    public interface ScanCallback {
        /**
         * Receives only the decoded text of the Result, once per successful scan, on the main
         * thread.
         */
        void onScanResult(String result);
    }

    /**
     * Values of message.what that DecodeHandler posts to getHandler(). They share the numbers 1
     * and 2 with DecodeHandler.DECODE and QUIT, but go to a different handler, so they never mix.
     */
    public static final int DECODE_SUCCEEDED = 1;
    public static final int DECODE_FAILED = 2;

    private static final String TAG = "CaptureFragment";

    /**
     * Set in onCreate from the "zxingConfig" argument; it is null if the bundle holds no such key.
     */
    public ZxingConfig config;
    /**
     * Created in onCreate, so it exists before any surface callback can start decoding.
     */
    private Handler handler;
    private Camera camera;
    private DecodeThread decodeThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was added without an
        // arguments bundle.
        config = (ZxingConfig) requireArguments().getSerializable("zxingConfig");
        // Bound to the main looper so that results from the decode thread are handled on the UI
        // thread, where the camera and the parent fragment are touched.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(requireContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns true for the two codes it handles, which stops the Handler from dispatching further,
     * and false for any other code.
     */
    private boolean handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                Fragment parent = getParentFragment();
                // When the parent is not a ScanCallback the result is dropped. No new frame is
                // requested on success either way, so scanning stops after the first decoded code.
                if (parent instanceof ScanCallback) {
                    ((ScanCallback) parent).onScanResult(((Result) message.obj).getText());
                }
                return true;
            case DECODE_FAILED:
                // Next frame.
                if (camera != null) {
                    camera.setOneShotPreviewCallback(this);
                }
                return true;
        }
        return false;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. A null return, on a device without one, makes
            // the next line throw NullPointerException, which the catch below handles like any
            // open failure.
            camera = Camera.open();
            // Rotates only the on-screen preview for portrait; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Nothing is retried: the camera is released, no decode thread is started, and the
            // view stays blank.
            Log.w(TAG, "camera not available", e);
            closeCamera();
            return;
        }
        // The second argument is an empty lambda, so whatever the decode thread reports through it
        // is ignored.
        decodeThread = new DecodeThread(this, point -> { });
        decodeThread.start();
        // A one-shot callback delivers exactly one frame. The next is requested only on
        // DECODE_FAILED, so at most one frame waits in the decode queue at a time.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The camera is closed first so no further frame can be posted to a decode thread that is
        // being stopped.
        closeCamera();
        if (decodeThread != null) {
            // DecodeHandler treats QUIT by marking itself stopped and quitting its looper; any
            // DECODE message queued ahead of it is still processed.
            Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
            decodeThread = null;
        }
        // Drops results already posted but not yet handled, so the parent gets no callback after
        // the surface is gone.
        handler.removeMessages(DECODE_SUCCEEDED);
        handler.removeMessages(DECODE_FAILED);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // decodeThread is null when the camera failed to open and after surfaceDestroyed.
        if (decodeThread == null) {
            return;
        }
        // Read on every frame; the width and height travel as arg1 and arg2, and DecodeHandler
        // uses them to size the luminance source.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeThread.getHandler().obtainMessage(DecodeHandler.DECODE, size.width, size.height, data).sendToTarget();
    }

    /**
     * Does nothing when the camera is already null, so the failure path and surfaceDestroyed can
     * both call it. The callback is cleared before stopping so no frame arrives after release.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
