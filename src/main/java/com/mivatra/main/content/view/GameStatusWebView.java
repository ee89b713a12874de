/*
 * Stacks a full-size WebView and a hidden, centred ProgressBar in one FrameLayout. Callers load
 * pages through loadUrl or the exposed WebView. They must switch the spinner themselves with
 * showProgress, because loading never touches it.
 */
package com.mivatra.main.content.view;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A game-status page: a WebView with a progress spinner centred over it while the page loads.
 */
public class GameStatusWebView extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;

    public GameStatusWebView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        // Added after the WebView so that it is drawn above the page. It starts GONE, so no
        // spinner shows until showProgress(true) is called.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public WebView getWebView() {
        return webView;
    }

    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
