/*
 * Plays a frame-by-frame animation in an ImageView from an XML resource whose item elements name
 * raw image resources and durations. parseFrames reads every frame's encoded bytes on a background
 * thread and hands the list to the main looper. showFrame then shows one frame at a time. Each
 * shown frame schedules a timer for its duration and a decode of the next frame, and whichever of
 * the two runs second advances the animation, so only the current and the prefetched frame hold
 * bitmaps.
 */
package com.mivatra.main.display;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.google.android.gms.common.util.IOUtils;

public class FrameAnimator {

    /**
     * Receives the parsed frame list; parseFrames always invokes it on the main looper.
     */
    public interface FrameLoadCallback {

        void onFramesLoaded(List<Frame> frames);

    }

    /**
     * Shared by every animation in the process; when true, showFrame returns before touching the
     * view, which stops a running chain at its next step.
     */
    static Boolean cancelled = false;

    /**
     * onFirstFrameShown runs once loading completes, just before frame 0 is decoded and set, not
     * after it appears. onFinish runs when the last frame's time has passed while it is still the
     * view's drawable.
     */
    static void loadAndPlay(int animRes, ImageView base, Runnable onFirstFrameShown, Runnable onFinish) {
        loadFrames(animRes, base.getContext(), new FrameLoadCallback() {
            @Override
            public void onFramesLoaded(List<Frame> frames) {
                if (onFirstFrameShown != null) {
                    onFirstFrameShown.run();
                }
                playFrames(frames, base, onFinish);
            }
        });
    }

    private static void playFrames(List<Frame> frames, ImageView view, Runnable onFinish) {
        showFrame(frames, view, onFinish, 0);
    }

    /**
     * Expects at least one frame, since index 0 is read first. Frame 0 is decoded here on the
     * spot; every later frame was decoded by the previous call's prefetch, and the frame before it
     * is recycled here.
     */
    private static void showFrame(List<Frame> frames, ImageView view, Runnable onFinish, int index) {
        Frame frame = frames.get(index);
        if (cancelled)
            return;

        if (index == 0) {
            frame.drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        }
        else {
            Frame prevFrame = frames.get(index - 1);
            Drawable prevDrawable = prevFrame.drawable;
            if (prevDrawable != null) {
                Bitmap bitmap = ((BitmapDrawable) prevDrawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            prevFrame.drawable = null;
            prevFrame.decoded = false;
        }
        view.setImageDrawable(frame.drawable);

        // 表示時間が経過したら次のフレームへ進む
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain stops if anything else has replaced the view's image. Example: the
                // decode task runs first and sets decoded to true; when this timer fires it sees
                // true and calls showFrame(index + 1). If the timer runs first, it only sets the
                // flag and leaves the advance to the decode task.
                if (view.getDrawable() == frame.drawable) {
                    if (index + 1 < frames.size()) {
                        Frame nextFrame = frames.get(index + 1);
                        if (nextFrame.decoded) {
                            showFrame(frames, view, onFinish, index + 1);
                        }
                        else {
                            nextFrame.decoded = true;
                        }
                    }
                    else {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                }
            }
        }, frame.duration);

        //次のフレームを先読みしておく
        // 最後のフレームでは先読みなし
        if (index + 1 < frames.size()) {
            // Handler() binds to the calling thread, which is the main thread because the chain
            // starts from the main-looper callback. If the timer has already set decoded, this
            // task shows the next frame itself; otherwise it only sets the flag for the timer.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Frame nextFrame = frames.get(index + 1);
                    nextFrame.drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));
                    if (nextFrame.decoded) {
                        if (frames.size() == index + 1) {
                            showFrame(frames, view, onFinish, 0);
                        }
                        else {
                            showFrame(frames, view, onFinish, index + 1);
                        }
                    } else {
                        nextFrame.decoded = true;
                    }
                }
            });
        }
    }

    /**
     * One animation step. data holds encoded bytes, drawable the decoded image only while the
     * frame is current or prefetched, duration milliseconds, and decoded the handshake flag
     * between timer and prefetch.
     */
    public static class Frame {
        byte[] data;

        Drawable drawable;

        int duration;

        boolean decoded = false;
    }

    /**
     * Frames read before a parse error are still delivered, since the callback is posted after the
     * try block in every case.
     */
    private static void parseFrames(int animRes, Context context, FrameLoadCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Frame> frameList = new ArrayList<>();
                int duration;

                XmlResourceParser parser = context.getResources().getXml(animRes);
                try {
                    String drawableId;
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if(eventType != XmlPullParser.START_TAG) {
                            eventType = parser.next();
                            continue;
                        }
                        if (parser.getName().equals("item")) {
                            drawableId = null;
                            // An item without a duration attribute lasts 1000 ms.
                            duration = 1000;
                            byte[] content = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equals("drawable")) {
                                    String drawable = parser.getAttributeValue(i);
                                    // A reference attribute reads as one prefix character and the
                                    // decimal id, so dropping the first character leaves the id;
                                    // "@123" gives 123.
                                    drawableId = drawable.substring(1);
                                    int id = Integer.parseInt(drawableId);
                                    try (InputStream in = context.getResources().openRawResource(id)) {
                                        content = IOUtils.toByteArray(in);
                                    }
                                }
                                else if (parser.getAttributeName(i).equals("duration")) {
                                    duration = parser.getAttributeIntValue(i, 1000);
                                }
                            }
                            Frame frame = new Frame();
                            frame.data = content;
                            frame.duration = duration;
                            frameList.add(frame);
                        }
                        eventType = parser.next();
                    }
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    parser.close();
                }

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFramesLoaded(frameList);
                        }
                    }
                });
            }
        }).start();
    }

    private static void loadFrames(int animRes, Context context, FrameLoadCallback callback) {
        parseFrames(animRes, context, callback);
    }
}
