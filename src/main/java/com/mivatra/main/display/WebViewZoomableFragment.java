/*
 * Same page hosting as WebViewFragment, with pinch zoom and built-in zoom controls switched on in
 * initWebSettings, which the base class calls while creating the view. onDestroy switches zoom off
 * again before the base teardown.
 */
package com.mivatra.main.display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.main.util.LogUtil;

public class WebViewZoomableFragment extends WebViewFragment {

    @Override
    protected void initWebSettings(WebView webView) {
        super.initWebSettings(webView);

        LogUtil.logInfoWithTag("DEBUG\u00a0WebViewZoomableFragment", "_initWebSettings()");

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.logInfoWithTag("DEBUG\u00a0WebViewZoomableFragment", "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * getWebView is null if the view was never created, in which case only the base teardown runs.
     */
    @Override
    public void onDestroy() {
        LogUtil.logInfoWithTag("DEBUG\u00a0WebViewZoomableFragment", "onDestroy()");

        WebView webView = getWebView();
        if(webView != null) {
            WebSettings ws = webView.getSettings();
            ws.setBuiltInZoomControls(false);
            ws.setSupportZoom(false);
        }

        super.onDestroy();
    }

}
