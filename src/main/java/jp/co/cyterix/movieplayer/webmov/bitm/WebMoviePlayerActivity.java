/*
 * Full-screen activity that hosts a WebView page and lets that page drive native video playback
 * through two channels. A JavaScript alert() with a non-empty message becomes a VideoFragment that
 * plays the message as its video source. The fragment goes into a LinearLayout that
 * onWindowFocusChanged creates and sizes. Navigations to "command:" URLs close the screen, call
 * back into page JavaScript or open an external browser. The fragment reaches its views through
 * static fields that it fills in onCreateView, and onDestroy clears them. The lifecycle methods
 * forward pause and resume to the WebView and the ad banner.
 */
package jp.co.cyterix.movieplayer.webmov.bitm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import com.mivatra.R;
import com.mivatra.main.BaseFragmentActivity;
import com.mivatra.main.admanager.adbanner.AdBannerManager;
import com.mivatra.main.util.AnalyticsUtil;

import jp.co.cyterix.movieplayer.webmov.util.SystemUiHider;
import jp.co.cyterix.movieplayer.webmov.videoplayer.VideoPlayer;
import jp.co.cyterix.movieplayer.webmov.videoplayer.VideoPlayerController;

public class WebMoviePlayerActivity extends BaseFragmentActivity {
	private static final String LOAD_URL =
			"http://movie-web.example/top.html?mode=ad_android";				//広告表示に対応
	
	// container id for the video fragment
	private static final int LAYOUT_ID1 = 777;
	private FragmentManager fmanager;
	private VideoFragment fragment;
    private FragmentTransaction transaction;
    private WebView webView;
    /**
     * True once an .m3u8 alert has started playback; while true, further .m3u8 alerts are
     * cancelled. Any other alert, any URL override and onResume set it back to false.
     */
    private boolean IsClickLiveBtn;
	private LinearLayout linearLayout;

	private SystemUiHider uiHider = null;

	private Handler hander = null;

	/**
	 * Last URL sent to analytics, so onPageFinished reports a page only when the URL differs from
	 * the previous one.
	 */
	private String savedURL  = "";

	/**
	 * Static so that VideoFragment.onActivityCreated can reach the views its onCreateView found;
	 * onDestroy nulls them.
	 */
	private static VideoPlayer mVideoPlayer;
	private static ViewGroup mAdUIContainer;
	private static View mPlayButton;

	/**
	 * Reference width and header height in pixels. chPlayerSize scales the header by
	 * rootWidth/960, e.g. a 1920 px root gives a 1920*73/960 = 146 px top margin.
	 */
	private static final float DISP_WIDTH_PX = 960.0f;
	private static final float HEADER_HEIGHT_PX = 73f;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    Handler hideHandler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            uiHider.hide();
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	// Android requires window features to be requested before setContentView adds content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.bitm_webmov_web_movie_player);
    	IsClickLiveBtn = false;

    	hander = new Handler();

		webView = (WebView) findViewById(R.id.webView);
		
    	// Build.VERSION_CODES.KITKAT (19) and later
    	if(Build.VERSION.SDK_INT > 18){
            webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // When the system bars change (e.g. revealed by a swipe), the player is resized and
            // the immersive flags are applied again 1000 ms later, so the bars hide once more.
            webView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                        		if(linearLayout != null)
                        		{
                        			chPlayerSize(linearLayout);
                        		}

                                // 1000ms delay hide
                            hander.postDelayed(new Runnable() {
                                      public void run() {
                                    	webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                              | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                      }
                                  }, 1000);
                        }
                    }
            );
        }

		// setMixedContentMode only exists from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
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
		        // Video elements get a blank 10x10 image as their default poster.
		        return Bitmap.createBitmap(10,10, Bitmap.Config.ARGB_8888);
		    }
    		
			// The page uses alert() as a message channel. Calling result.cancel() and returning
			// true consumes the alert, so no dialog is shown. An empty message returns false and
			// leaves the alert to default handling.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				if( message.length() != 0) {

					if(message.endsWith(".m3u8")) {
						//二重起動防止
						if(IsClickLiveBtn) {
							result.cancel();
							return true;
						}
						IsClickLiveBtn = true;
					}
					else {
						IsClickLiveBtn = false;
					}

					// The message is passed as a one-element array under "movieInfo";
					// VideoFragment plays element 0.
					Bundle data = new Bundle();
					data.putStringArray("movieInfo", new String[] {message});

					//利用するFragmentインスタンスを生成
		            fragment = new VideoFragment();
		            fragment.setArguments(data);

		            //Fragmentの利用準備
		            fmanager = getSupportFragmentManager();
		            // replace() swaps out any earlier VideoFragment in the LAYOUT_ID1 layout,
		            // which must already exist; addToBackStack lets the back stack undo the swap.
		            transaction = fmanager.beginTransaction();
		            
		            //任意のレイアウトに対して、生成したFragmentをセット
		            transaction.replace(LAYOUT_ID1, fragment);
		            transaction.addToBackStack(null);
		            //Fragmentの利用開始
		            transaction.commit();
					result.cancel();
					return true;
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			
			// Every navigation first removes the current video fragment and clears IsClickLiveBtn.
			// "command:" URLs are handled natively and return true so the WebView does not load
			// them; other URLs get default handling.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i("ImaExample", "shouldOverrideUrlLoading  ----- url: " + url);

				if(fragment != null) {
					transaction = fmanager.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}

				IsClickLiveBtn = false;

				Uri uri = Uri.parse(url);
				if (uri.getScheme().equals("command")) {
					String query = uri.getQuery();
					// Query values: "finishIntent" closes the screen, "playMovie=<x>" hands x back
					// to the page's NativeBridge.playMovie, and "openChrome=<url>" opens the URL
					// outside the app.
					if (query.equals("finishIntent")) {
						closeWebView(view);
						
					} else if (query.startsWith("playMovie=")) {
						// 10 is the length of "playMovie=", e.g. "playMovie=abc" runs
						// javascript:NativeBridge.playMovie("abc").
						view.loadUrl("javascript:NativeBridge.playMovie(" + toJsStringLiteral(query.substring(10)) + ")");
						
					} else if (query.startsWith("openChrome=")) {
						String openUrl = query.substring(11); //openChrome= の文字列の長さ
						// With component and selector null and the BROWSABLE category, the system
						// resolves the intent to any app that can view that URL.
						Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
						open.addCategory(Intent.CATEGORY_BROWSABLE);
						open.setComponent(null);
						open.setSelector(null);
						startActivity(open);
					}
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// ページが移動した時のみAnalyticsへ送る
				if( ! url.equals(savedURL)) {
					savedURL = url;
					//　ANALYTICS pageview イベント
					AnalyticsUtil.getInstance().trackUrlState(url);
				}

			}

		});
		
		webView.loadUrl(LOAD_URL);
		
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first call creates the player layout and adds it to the container with id
		// LAYOUT_ID1, which the fragment transactions target; later calls only resize it. Sizing
		// is done here because the root view has its measured width by the time the window gains
		// focus.
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
        
		boolean isNewLayout = (linearLayout == null);
		if (isNewLayout) {
			linearLayout = new LinearLayout(this);
		}
		if (linearLayout != null) {
			chPlayerSize(linearLayout);

			//親にくっつける
			if (isNewLayout) {
				container.addView(linearLayout);
				linearLayout.setId(LAYOUT_ID1);
			}
		}
	}

	/**
	 * Player width is 70% of the root and height follows 16:9. For a 1080 px root: width 756,
	 * height (int)(756*9/16) = 425, top margin (int)(1080*73/960) = 82.
	 */
	private void chPlayerSize(LinearLayout playerLayout)
	{
		//最上位レイアウト取得 (app view全体)
        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootlayout);
		int rootWidth = rootLayout.getWidth();

		double movieWidthD = rootWidth * 0.7d;
		int movieHeight = (int) ((movieWidthD * 9) / 16);

			//layoutセット
		FrameLayout.LayoutParams childLp = new FrameLayout.LayoutParams( (int)movieWidthD, movieHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			//マージン設定
		int headerSize = (int) ((rootWidth * HEADER_HEIGHT_PX) / DISP_WIDTH_PX);
		childLp.setMargins( 0, headerSize ,0, 0);
		playerLayout.setLayoutParams(childLp);
	}

    @Override
	protected void onResume() {
		super.onResume();

		Log.i("ImaExample", "＠＠＠ onResume @ WebMoviePlayerActivity ＠＠＠");

        IsClickLiveBtn = false;

    	// Leaving and returning to the activity can bring the bars back, so the immersive flags
    	// are applied again.
    	if(Build.VERSION.SDK_INT > 18){
            webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
    	}

        webView.resumeTimers();

        // Calls WebView.onResume through reflection; any exception is printed and ignored so that
        // resume continues.
        try {
            WebView.class
            .getMethod("onResume")
            .invoke(webView);
        } catch (Exception e)
        { e.printStackTrace(System.err); }

		AdBannerManager.onResume();
		ViewGroup adContainer = (ViewGroup)findViewById(R.id.adLayout);
		// The banner for the movie ad slot is attached to adLayout.
		adContainer.addView(AdBannerManager.getBanner(this, R.string.ad_value_movie));

		}

	@Override
	protected void onPause() {
        // Mirror of onResume: the WebView's onPause is called reflectively and any failure is only
        // printed.
        try {
                WebView.class
                .getMethod("onPause")
                .invoke(webView);

        } catch(Exception e) {
                e.printStackTrace(System.err);
        }

        super.onPause();

		AdBannerManager.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdBannerManager.onDestory();
		// Clears the static view references so that they do not outlive the activity.
		mVideoPlayer = null;
		mAdUIContainer = null;
		mPlayButton = null;
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void delayedHide(int delayMillis) {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, delayMillis);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back does not navigate WebView history; it destroys the WebView and finishes the
        // activity.
        case KeyEvent.KEYCODE_BACK:
			closeWebView(webView);
            return false;
        }
        return super.onKeyDown(keyCode, event);
	}

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * The WebView is stopped, its history cleared and then destroyed, so it must not be touched
     * after this call.
     */
    private void closeWebView(WebView webView) {
        webView.stopLoading();
        webView.clearHistory();
        webView.destroy();
        finish();
    }

	/**
	 * onCreateView stores the player views in the outer statics. onActivityCreated builds a
	 * controller from them, starts movieInfo[0] and hides the play button. The null checks in
	 * onResume and onPause cover calls that come before the controller exists.
	 */
	public static class VideoFragment extends Fragment {

		protected VideoPlayerController mVideoPlayerController;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The fragment lifecycle runs onCreateView before onActivityCreated, so the static
			// views are already set for this fragment here.
			mVideoPlayerController =
					new VideoPlayerController(getActivity(), mVideoPlayer, mAdUIContainer);

			Bundle bundle = getArguments();
			
			if((bundle!=null)&&bundle.containsKey("movieInfo")) {
				String arry[] = getArguments().getStringArray("movieInfo");
				mVideoPlayerController.setContentVideo(arry[0]);
				mVideoPlayerController.play();

				mPlayButton.setVisibility(View.GONE);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View returnView = inflater.inflate(R.layout.bitm_fragment_video, container, false);

			mVideoPlayer =
					(VideoPlayer) returnView.findViewById(R.id.sampleVideoPlayer);
			mAdUIContainer =
					(ViewGroup) returnView.findViewById(R.id.videoPlayerWithAdPlayback);
			mPlayButton = returnView.findViewById(R.id.playButton);

			return returnView;
		}

		@Override
		public void onResume() {
			if (mVideoPlayerController != null)
			{
				mVideoPlayerController.resume();
			}
			super.onResume();
		}


		@Override
		public void onPause() {
			if (mVideoPlayerController != null)
			{
				mVideoPlayerController.pause();
			}
			super.onPause();
		}	
	}
}
