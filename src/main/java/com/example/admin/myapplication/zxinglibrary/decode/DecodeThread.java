/*
 * Runs a looper thread that owns the DecodeHandler used to decode frames for a CaptureFragment.
 * The constructor builds the decode hints on the calling thread. run() then creates the handler on
 * this thread and opens a latch, so getHandler() blocks until the thread has started.
 */
package com.example.admin.myapplication.zxinglibrary.decode;

import android.os.Handler;
import android.os.Looper;

import com.example.admin.myapplication.zxinglibrary.android.CaptureFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * <p> 描述: 解析线程管理
 */
public final class DecodeThread extends Thread {
    private final CaptureFragment fragment;
    private final Hashtable<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch;
    private Handler handler;

    public DecodeThread(CaptureFragment activity, ResultPointCallback resultPointCallback) {
        this.fragment = activity;
        this.handlerInitLatch = new CountDownLatch(1);

        hints = new Hashtable<>();
        Vector<BarcodeFormat> barcodeFormats = new Vector<>();

        // One-dimensional formats are added only when the fragment's config enables them, while
        // Data Matrix and QR formats are always added.
        if (activity.config.isDecodeBarCode()) {
            barcodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        }

        barcodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        barcodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler() {
        try {
            // An interrupt ends the wait early, and the handler may then still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is created after Looper.prepare(), so it binds to this thread's looper and
        // its messages run here.
        handler = new DecodeHandler(fragment, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
