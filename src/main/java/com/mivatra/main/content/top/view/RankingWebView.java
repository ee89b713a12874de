/*
 * WebView that sets its own client and settings in every constructor, so instances built from XML
 * and from code behave the same: JavaScript is on, and pages are fitted to a wide viewport.
 */
package com.mivatra.main.content.top.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RankingWebView extends WebView {

    public RankingWebView(Context context) {
        super(context);
        init(context);
    }

    public RankingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RankingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // With a WebViewClient set, links followed in the page load inside this view instead of
        // going to another app.
        setWebViewClient(new RankingWebViewClient());

        // javascriptを使う設定
        getSettings().setJavaScriptEnabled(true);

        // 画面を遠くで表示する
        getSettings().setLoadWithOverviewMode(true);

        // 広いビューポートで画面を設定する
        getSettings().setUseWideViewPort(true);
    }

    /**
     * WebViewClient
     */
    private class RankingWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only delegates to the default behaviour; nothing extra happens when a page finishes.
            super.onPageFinished(view, url);
        }
    }
}
