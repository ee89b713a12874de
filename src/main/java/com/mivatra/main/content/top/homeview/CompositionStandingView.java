/*
 * Shows the rankings page in a WebView whose height is derived from the screen width, plus a
 * button that opens the full standings screen. The page load begins during construction, and the
 * WebViewClient forwards page-start and connectivity-failure events to listeners registered
 * afterward. Certificate errors cancel the load, and progress can be polled through
 * getWebViewLoadProgress.
 */
package com.mivatra.main.content.top.homeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.EventTracker;

public class CompositionStandingView extends LinearLayout {

    private WebView webView;
    private LinearLayout standingsButton;
    private NetworkErrorListener networkErrorListener;
    private PageStartListener pageStartListener;

    public CompositionStandingView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_home_standing_layout, this);
        webView = findViewById(R.id.StandingWebView);
        standingsButton = findViewById(R.id.linearStandings);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Web view height is 3/16 of the screen width
        int calculatedHeight = wm.getDefaultDisplay().getWidth() / 16 * 3;
        EventTracker.getInstance().logScreen("getMeasuredWidth:" + wm.getDefaultDisplay().getWidth() + ", calculatedHeight:" + calculatedHeight);
        // The params are copied from the inflated ones so that only the height changes and the
        // width and margins are kept.
        LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(webView.getLayoutParams());
        layoutParams.height = calculatedHeight;
        webView.setLayoutParams(layoutParams);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pageStartListener != null) {
                    pageStartListener.onPageStarted2();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only host-lookup, timeout and connect failures count as network errors, and
                // other error codes are ignored. This callback can fire for any resource the page
                // requests, not only the main document.
                if (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT || error.getErrorCode() == ERROR_CONNECT) {
                    if (networkErrorListener != null) {
                        networkErrorListener.onNetworkError();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops that load instead of proceeding.
                handler.cancel();
            }
        };
        webView.setWebViewClient(webViewClient);
        // The load starts inside the constructor, so listeners attached later hear only callbacks
        // that arrive after they are set.
        webView.loadUrl(ApiEndpoints.getRanksUrl());
        if (pageStartListener != null) {
            pageStartListener.onPageStarted2();
        }
        standingsButton.setOnClickListener(this::onStandingsClicked);
    }

    private void onStandingsClicked(View view) {
        // Sets the application-wide network flag before navigating. The context must be an
        // Activity for the cast.
        MivaTraApplication.setNetworkReady(true);
        ContentNavigator.getInstance().selectContent((Activity) getContext(), "didTapWebButtonA:", "https://sp.club.example/game/standings/", getContext().getString(R.string.label_menu_standing));

    }

    public int getWebViewLoadProgress() {
        // Returns the WebView's current load progress, from 0 to 100.
        return webView.getProgress();
    }

    public void setNetworkErrorListener(NetworkErrorListener networkErrorListener) {
        this.networkErrorListener = networkErrorListener;
    }

    public void setWebViewStartLoadListener(PageStartListener listener) {
        this.pageStartListener = listener;
    }


    public CompositionStandingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompositionStandingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface PageStartListener {
        void onPageStarted2();
    }

    public interface NetworkErrorListener {
        void onNetworkError();
    }
}
