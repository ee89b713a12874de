/*
 * Plays a stream full screen in a VideoView with fading overlays: a title for non-loop channels, a
 * top bar naming the other channel when it is live, and bottom play/pause and close controls.
 * Playback starts with the "URL" intent extra and the priority channel from
 * LivePlayerActivity.channelModel, and tapping the top bar switches to a random URL of the other
 * channel. Each touch cancels the pending hide tasks, shows the overlays again through showOverlay
 * and lets them fade out, while separate delayed tasks hide the system bars again. hideHandler,
 * animHandler and uiHandler carry these timed tasks, and the nullable hideControlsTask and
 * afterFadeTask fields track what is still pending so it can be cancelled.
 */
package jp.co.cyterix.movieplayer.webmov.bitm;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import java.util.Iterator;

public class MoviePlayerActivity extends FragmentActivity {

    private VideoView videoView;

    private MediaController mediaController;

    private RelativeLayout rootLayout;

    private Handler uiHandler = null;

    /**
     * True while a system-bar hide is posted on uiHandler. It stops touches and configuration
     * changes from queuing more than one, and the task clears it when it runs.
     */
    private boolean uiHideScheduled = false;

    private Handler hideHandler = null;

    private Runnable hideControlsTask = null;

    private Handler animHandler = null;

    private Runnable afterFadeTask = null;

    private TextView titleView = null;

    private FrameLayout topOverlay = null;

    private TextView channelNameView = null;

    private FrameLayout bottomOverlay = null;

    private TextView playPauseView = null;

    private TextView closeView = null;

    /**
     * True only while the top bar is shown; switchChannel changes nothing but the bar-hide
     * schedule when this is false.
     */
    private boolean subtitleShown = false;

    /**
     * Play/pause taps are ignored unless the overlays are showing.
     */
    private boolean controlsEnabled = false;

    private String currentChannelKey = null;

    /**
     * Static, so it is shared across instances; onCreate overwrites it from the intent.
     */
    private static String currentMovieUrl;

    /**
     * The overlays fade to 0.8 alpha rather than full opacity, and fillAfter holds that value.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(0.0f ,0.8f );
    private AlphaAnimation fadeOut = new AlphaAnimation( 0.8f ,0.0f );

    public class ExMediaController extends MediaController {

        public ExMediaController(Context context) {
            super(context);
        }

        /**
         * Back pressed while the controller has key focus finishes the activity directly and
         * reports the key as unhandled.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                finish();
                return false;
            }
            else {
                return super.dispatchKeyEvent(event);
            }
        }

        @Override
        public void setAnchorView (View anchorView) {
            super.setAnchorView(anchorView);

            // Hides the first child once it is anchored, so that child stays GONE when show is
            // called on a touch.
            if( getChildCount()>0 ) {
                getChildAt(0).setVisibility(View.GONE);
            }
        }
    }

    private void switchChannel() {

        // The pending hide tasks are cancelled first so the old cycle cannot hide the overlays
        // that refreshOverlay is about to show.
        if(subtitleShown) {

            if (afterFadeTask != null) {
                animHandler.removeCallbacks(afterFadeTask);
                afterFadeTask = null;
            }

            if (hideControlsTask != null) {
                hideHandler.removeCallbacks(hideControlsTask);
                hideControlsTask = null;
            }

            final ChannelModel.ChannelInfo other = getOtherChannel();

            currentChannelKey = other.channelKey;

            videoView.pause();
            // getOtherChannel picks the key that differs from the current one, so with "ch1" and
            // "ch2" each switch toggles between them.
            currentMovieUrl = other.pickRandomUrl();
            videoView.setVideoPath(currentMovieUrl);
            videoView.start();
            refreshOverlay();
        }

        // Posted even when subtitleShown is false, without checking or setting uiHideScheduled.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                getWindow().getDecorView().setSystemUiVisibility(
                                View.INVISIBLE |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE |
                                2048);

                uiHideScheduled = false;
            }
        }, 5500);
    }

    /**
     * Fade-in takes 850 ms, and hideControlsTask fires 850 + 1300 = 2150 ms later to start an 850
     * ms fade-out. afterFadeTask then sets the views GONE and clears the flags, so a touch leaves
     * the overlays up for about 3 seconds. Callers cancel any earlier pair of tasks first, because
     * this method overwrites both fields.
     */
    private void showOverlay() {

        final ChannelModel.ChannelInfo ch1 = LivePlayerActivity.channelModel.details.get(currentChannelKey);

        fadeIn.setDuration(850);
        fadeIn.setFillAfter(true);

        // Loop channels get no title.
        if(!ch1.isLoop) {

            titleView.setVisibility(View.VISIBLE);
            titleView.startAnimation(fadeIn);
        }

        // The top bar and subtitleShown depend on the other channel being live; getOtherChannel
        // must not return null here.
        if(getOtherChannel().isLive) {

            topOverlay.setVisibility(View.VISIBLE);
            topOverlay.startAnimation(fadeIn);

            subtitleShown = true;
        }

        bottomOverlay.setVisibility(View.VISIBLE);
        bottomOverlay.startAnimation(fadeIn);

        controlsEnabled = true;

        // One AnimationSet drives all three views so they fade together, and its listener posts
        // afterFadeTask when an end is reported.
        final AnimationSet fadeOutSet = new AnimationSet(true);
        fadeOutSet.addAnimation(fadeOut);
        fadeOutSet.setFillAfter(true );
        fadeOutSet.setDuration(850);

        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                hideControlsTask = null;

                titleView.startAnimation(fadeOutSet);
                topOverlay.startAnimation(fadeOutSet);
                bottomOverlay.startAnimation(fadeOutSet);
            }
        };

        afterFadeTask = new Runnable() {
            @Override
            public void run() {
                afterFadeTask = null;

                subtitleShown = false;
                controlsEnabled = false;
                titleView.setVisibility(View.GONE);
                topOverlay.setVisibility(View.GONE);
                bottomOverlay.setVisibility(View.GONE);
            }
        };

        hideHandler.postDelayed(hideControlsTask, 850 + 1300);

        fadeOutSet.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd (Animation animation) {
                // The null check skips posting once afterFadeTask has already run or a touch has
                // cancelled it.
                if(afterFadeTask != null) {
                    animHandler.post(afterFadeTask);
                }
            }
            @Override
            public void onAnimationRepeat (Animation animation) { }
            @Override
            public void onAnimationStart (Animation animation) { }
        });
    }

    /**
     * Returns the first key in map order that differs from currentChannelKey. With the two keys
     * parse creates, that is the other channel; null comes back only when no such key exists, for
     * example before any load has succeeded.
     */
    private ChannelModel.ChannelInfo getOtherChannel() {

        for(Iterator<String> it = LivePlayerActivity.channelModel.details.keySet().iterator(); it.hasNext(); ) {

            String keyName = it.next();

            if(!keyName.equals(currentChannelKey))
            {
                return LivePlayerActivity.channelModel.details.get(keyName);
            }
        }

        return null;
    }

    /**
     * currentChannelKey must be a key in details, because ch1 is dereferenced without a check.
     */
    private void refreshOverlay() {

        final ChannelModel.ChannelInfo ch1 = LivePlayerActivity.channelModel.details.get(currentChannelKey);

        if(!ch1.isLoop) {
            titleView.setText( ch1.narrowTitle );
        }

        if(getOtherChannel().isLive) {
            channelNameView.setText(getOtherChannel().wideTitle);
        }

        showOverlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Hides the system bars 4000 ms after a configuration change unless a hide is already
        // pending.
        if(!uiHideScheduled) {
            uiHideScheduled = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.INVISIBLE |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            2048);

                    uiHideScheduled = false;
                }
            }, 4000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An unspecified orientation lets this screen rotate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        currentMovieUrl = getIntent().getStringExtra("URL");
        // Starts on the priority channel key, so channelModel must be loaded before this activity
        // opens.
        currentChannelKey = LivePlayerActivity.channelModel.priorityCh;

        uiHideScheduled = false;

        uiHandler = new Handler();

        hideHandler = new Handler();

        animHandler = new Handler();

        subtitleShown = false;
        controlsEnabled = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must run before setContentView, which Android enforces by throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_movie_player);

        titleView = (TextView) findViewById(R.id.movTitleTextView);
        titleView.setKeyListener(null);

        topOverlay = (FrameLayout) findViewById(R.id.channelInfoFrame);

        channelNameView = (TextView)findViewById(R.id.subChannelView);
        channelNameView.setKeyListener(null);

        topOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChannel();
            }
        });

        bottomOverlay = (FrameLayout) findViewById(R.id.controllButtonsFrame);

        playPauseView = (TextView) findViewById(R.id.playPauseButtonView);
        playPauseView.setKeyListener(null);
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing uses suspend, which releases the player, so resuming sets
                // currentMovieUrl again and starts it anew rather than continuing.
                if(controlsEnabled) {
                    if(videoView.isPlaying()) {
                        videoView.suspend();
                    }
                    else {

                        videoView.setVideoPath(currentMovieUrl);
                        videoView.start();
                    }
                }
            }
        });

        closeView = (TextView) findViewById(R.id.closeButtonView);
        closeView.setKeyListener(null);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(videoView.isPlaying()) {
                    videoView.suspend();
                }

                finish();
            }
        });

        // refreshOverlay runs before videoView is assigned, which works because neither it nor
        // showOverlay touches videoView.
        refreshOverlay();

        videoView = (VideoView) findViewById(R.id.videoView);

        mediaController = new ExMediaController(MoviePlayerActivity.this);
        mediaController.setEnabled(true);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the stream closes the player.
                finish();
            }
        });

        videoView.setVideoPath(currentMovieUrl);
        videoView.start();

        rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);

        if(!uiHideScheduled) {
            uiHideScheduled = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.INVISIBLE |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            2048);

                    uiHideScheduled = false;
                }
            }, 5500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Cancelling both pending tasks before showOverlay restarts the full fade cycle from this
        // touch.
        if(afterFadeTask != null) {
            animHandler.removeCallbacks(afterFadeTask);

            afterFadeTask = null;
        }

        if(hideControlsTask != null) {
            hideHandler.removeCallbacks(hideControlsTask);

            hideControlsTask = null;
        }

        mediaController.show(3000);

        showOverlay();

        if(!uiHideScheduled) {
            uiHideScheduled = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(
                                View.INVISIBLE |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE |
                                2048);

                    uiHideScheduled = false;
                }
            }, 4000);
        }

        // Returns false, so the touch is reported as unhandled.
        return false;
    }
}
