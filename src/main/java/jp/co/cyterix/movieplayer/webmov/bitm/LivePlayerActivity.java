/*
 * Shows a live-channel landing screen: a WebView displaying the poster image, a title line and a
 * play button, refreshed by polling the channel JSON every 3 seconds. loadChannels runs
 * ChannelModel.parse repeatedly through retryHandler. Each result is copied into the static
 * channelModel that MoviePlayerActivity reads, then updates the title and button, and the first
 * successful load starts playback of the chosen URL through MoviePlayerClient. The play button, a
 * tap on the WebView and that auto-start all pass currentUrl to webClient.playMovie. onDestroy
 * stops the polling, while the back key and back button destroy the WebView and finish.
 * VideoFragment is a separate banner player driven by VideoAdController.
 */
package jp.co.cyterix.movieplayer.webmov.bitm;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivatra.main.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;

import jp.co.cyterix.movieplayer.webmov.videoplayer.VideoAdController;
import jp.co.cyterix.movieplayer.webmov.videoplayer.VideoPlayer;

public class LivePlayerActivity extends FragmentActivity {

    private WebView webView;

    private Button playButton;

    private TextView titleView;

    private MoviePlayerClient webClient;

    /**
     * Reassigned on every successful poll, so it can return to null when no channel is live any
     * more; every playback action does nothing while it is null.
     */
    private String currentUrl = null;

    private Handler retryHandler = null;
    private Runnable retryTask = null;

    private Handler uiHandler;

    /**
     * True until the first poll completes, whether it succeeds or fails; only a successful first
     * poll starts playback on its own.
     */
    private boolean firstLoad = true;

    public static class VideoFragment extends Fragment {
        protected VideoAdController player;
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The static view fields are set in onCreateView, which the fragment lifecycle runs
            // before onActivityCreated, so they are non-null here.
            player = new VideoAdController(getActivity(), videoView, videoContainer);

            if(getArguments() != null) {
                if(getArguments().containsKey("movieInfo")) {
                    // The first element of the "movieInfo" array is the content URL. The overlay
                    // is hidden only when that argument is present.
                    final String[] movieInfo = getArguments().getStringArray("movieInfo");
                    player.setContentUrl(movieInfo[0]);
                    player.startPlayback();
                    videoOverlay.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View videoLayout = inflater.inflate(R.layout.video_banner_fragment, container, false);

            videoView = videoLayout.findViewById(R.id.bannerVideoView);
            videoContainer = videoLayout.findViewById(R.id.videoContainer);
            videoOverlay = videoLayout.findViewById(R.id.videoOverlay);
            return videoLayout;
        }

        @Override
        public void onPause() {
            if(player != null) {
                player.pausePlayback();
            }

            super.onPause();
        }

        @Override
        public void onResume() {
            if(player != null) {
                player.resumePlayback();
            }

            super.onResume();
        }
    }

    /**
     * Static so that onActivityCreated can reach the views found in onCreateView; a later
     * fragment's onCreateView replaces them for every instance.
     */
    private static VideoPlayer videoView;
    private static ViewGroup videoContainer;
    private static View videoOverlay;

    /**
     * MoviePlayerActivity reads channel data from this object. storeChannelModel overwrites its
     * fields in place, so the reference stays the same object.
     */
    public static ChannelModel channelModel = new ChannelModel();

    /**
     * Polling loop: retryTask parses once and, from either callback, reposts itself 3000 ms later
     * while retryHandler is non-null. The first run is posted rather than called directly, so it
     * runs after onCreate returns, when titleView and playButton have been assigned.
     */
    private void loadChannels() {

        retryHandler = new Handler();

        retryTask = new Runnable() {
            @Override
            public void run() {
                ChannelModel.parse(new ChannelModel.ParseCallback() {
                    @Override
                    public void onLoaded(ChannelModel model) {

                        storeChannelModel(model);

                        String title = null;
                        boolean isLive = false;

                        // The priority channel supplies the title when it is live. Otherwise the
                        // loop below takes the first live channel in map order. When no channel is
                        // live, the pre-broadcast text is shown in place of any title found.
                        if(model.priorityCh != null) {
                            if(model.details.containsKey(model.priorityCh)) {
                                isLive = model.details.get(model.priorityCh).isLive;
                                title = truncateTitleCompact(model.details.get(model.priorityCh).title);
                            }
                        }

                        // The loop condition stops as soon as isLive is true, so a live priority
                        // channel skips the loop entirely.
                        for(Iterator<String> it = model.details.keySet().iterator(); it.hasNext() && !isLive; ) {

                            String keyName = it.next();
                            ChannelModel.ChannelInfo ch = model.details.get(keyName);

                            if (ch.isLive) {
                                title = truncateTitleCompact(ch.title);
                                isLive = true;
                            }
                        }

                        // The poster is reloaded on every poll, even when its URL has not changed.
                        webView.loadUrl(model.posterImage);

                        if(isLive) {
                            titleView.setText(title);
                            playButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            titleView.setText("LIVE(配信前)");
                            playButton.setVisibility(View.INVISIBLE);
                        }

                        // getInitialURL picks at random among the chosen channel's URLs, so
                        // currentUrl can change between polls even when the data stays the same.
                        currentUrl = model.getInitialURL();

                        if(currentUrl != null) {
                            if (firstLoad) {
                                webClient.playMovie(currentUrl);
                            }
                        }

                        // Cleared after the first result whether or not a URL was found, so a
                        // channel that goes live later does not start playback automatically.
                        firstLoad = false;

                        LogUtil.logInfo("live movie URL:" + channelModel.getInitialURL());

                        // retryHandler is null after onDestroy, so a parse still running at that
                        // point finishes without scheduling another.
                        if (retryHandler != null) {
                            retryHandler.postDelayed(retryTask, 3000);
                        }
                    }

                    @Override
                    public void onFailed(Exception ex) {

                        // A failed poll keeps the previous currentUrl and button visibility and
                        // only resets the title text.
                        titleView.setText("LIVE(配信前)");
                        firstLoad = false;

                        LogUtil.logInfo("parse error:" + ex.getMessage());

                        if (retryHandler != null) {
                            retryHandler.postDelayed(retryTask, 3000);
                        }
                    }

                    // The limit is 24 chars: a 30-char title becomes its first 24 chars plus an
                    // ellipsis.
                    protected String truncateTitleCompact(String src) {

                        if (src.length() > 24) {
                            return src.substring(0, 24) + "\u2026";
                        }
                        else {
                            return src;
                        }
                    }

                });
            }
        };

        retryHandler.post(retryTask);
    }

    /**
     * Stops and destroys the WebView before finishing, so the WebView must not be used after this
     * call.
     */
    private void closeWebView(WebView webView) {
        webView.stopLoading();
        webView.clearHistory();
        webView.destroy();
        finish();
    }

    private void storeChannelModel(ChannelModel model) {

        channelModel.priorityCh = model.priorityCh;
        channelModel.posterImage = model.posterImage;
        channelModel.updateTimestamp = model.updateTimestamp;
        // details is assigned by reference, so the shared model and the parsed one hold the same
        // map.
        channelModel.details = model.details;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();

        setContentView(R.layout.activity_live_player);

        webView = (WebView) findViewById(R.id.liveWebView);

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies a new 10x10 bitmap, whose pixels start transparent, as the default
                // video poster, so a blank image is drawn in place of the built-in placeholder.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Returning false leaves alerts to the WebView's default handling.
                return false;
            }
        });

        // The page callbacks are overridden with empty bodies, and URL overriding defers to
        // MoviePlayerClient.
        final MoviePlayerClient client = new MoviePlayerClient(LivePlayerActivity.this) {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}
            public void onPageFinished(WebView webview, String url) {}
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                return super.shouldOverrideUrlLoading(webview, url);
            }
            public void onReceivedError(WebView webview, int errorCode, String description, String failUrl) {

            }
        };

        webClient = client;

        webView.setWebViewClient(client);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP starts playback. Returning true for every action consumes all
                // touches, so the page itself receives none.
                int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_UP :

                        if(currentUrl != null) {
                            webClient.playMovie(currentUrl);
                        }

                        break;

                    case MotionEvent.ACTION_DOWN :
                        break;
                    case MotionEvent.ACTION_MOVE :

                        break;
                    default :
                        break;
                }

                return true;
            }
        });

        firstLoad = true;

        loadChannels();

        playButton = findViewById(R.id.playMovieButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentUrl != null) {

                    webClient.playMovie(currentUrl);
                }
            }
        });
        // Stays hidden until a poll finds a live channel.
        playButton.setVisibility(View.INVISIBLE);

        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView(webView);
            }
        });

        titleView = (TextView) findViewById(R.id.movTitleTextView);
    }

    @Override
    protected void onDestroy() {
        // Removing the queued task and nulling retryHandler together end the polling:
        // removeCallbacks drops a queued run, and the null checks in both callbacks keep an
        // in-flight parse from reposting.
        if(retryHandler != null) {

            if (retryTask != null) {
                retryHandler.removeCallbacks(retryTask);
            }
        }

        retryHandler = null;
        retryTask = null;

        super.onDestroy();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWebView(webView);
            // Returns false after closing rather than passing the key on to super.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        try {
            // Calls WebView.onPause through reflection; any failure is printed to stderr, and
            // super.onPause still runs.
            Method method = WebView.class.getMethod("onPause");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resumeTimers applies to every WebView in the process, not just this one; onResume below
        // then resumes this WebView itself.
        webView.resumeTimers();

        try {
            Method method = WebView.class.getMethod("onResume");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }
}
