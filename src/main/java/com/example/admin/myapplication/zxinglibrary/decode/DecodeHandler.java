package com.example.admin.myapplication.zxinglibrary.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.admin.myapplication.zxinglibrary.android.CaptureFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * <p> 描述: 解码, runs on the DecodeThread's looper. Each DECODE message carries one camera preview
 * frame (NV21: the luminance plane first); the outcome goes back to the fragment's handler as
 * DECODE_SUCCEEDED (with the Result) or DECODE_FAILED.
 */
public final class DecodeHandler extends Handler {

    public static final int DECODE = 1;
    public static final int QUIT = 2;

    private final CaptureFragment fragment;
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    public DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
        this.fragment = fragment;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case QUIT:
                running = false;
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = decode(multiFormatReader, data, width, height);
        Handler handler = fragment.getHandler();
        if (handler != null) {
            Message.obtain(handler, rawResult != null ? CaptureFragment.DECODE_SUCCEEDED : CaptureFragment.DECODE_FAILED,
                    rawResult).sendToTarget();
        }
    }

    /**
     * Decodes one whole preview frame, or returns null when it holds no readable code.
     */
    static Result decode(MultiFormatReader reader, byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
