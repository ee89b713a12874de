/*
 * Wraps the platform VideoView so that playback calls are reported to one PlaybackListener after
 * the view has acted. start, pause and resume report the same step, stopPlayback and the end of
 * the content both report onStop, and leaving the window reports onDestroy. The listener is held
 * in one field that setPlaybackListener replaces; while it is null, the calls just play the video.
 */
package jp.co.cyterix.movieplayer.webmov.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoPlayer view of the player layouts: a VideoView that tells its PlaybackListener when
 * it starts, pauses, stops (also at the end of the content) and is detached.
 */
public class SampleVideoPlayer extends VideoView implements VideoPlayer {

    private PlaybackListener playbackListener;

    public SampleVideoPlayer(Context context) {
        super(context);
        init();
    }

    public SampleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SampleVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the completion callback is in place however the view is
     * built. The callback is set through super, and the end of the content reaches the listener as
     * onStop, the same signal that stopPlayback sends.
     */
    private void init() {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playbackListener != null) {
                    playbackListener.onStop();
                }
            }
        });
    }

    /**
     * VideoView prepares the stream by itself once the path is set.
     */
    @Override
    public void prepare() {
    }

    @Override
    public void start() {
        super.start();
        if (playbackListener != null) {
            playbackListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playbackListener != null) {
            playbackListener.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (playbackListener != null) {
            playbackListener.onStop();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (playbackListener != null) {
            playbackListener.onResume();
        }
    }

    /**
     * The listener gets onDestroy here, not onStop, so VideoPlayerWithAdPlayback only clears its
     * playing flag and does not report the content as complete.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playbackListener != null) {
            playbackListener.onDestroy();
        }
    }

    /**
     * Replaces any earlier listener; null turns reporting off.
     */
    @Override
    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }
}
