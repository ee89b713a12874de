/*
 * Shows up to seven game-status web pages in a ViewPager. setData builds one GameStatusWebView per
 * game up front, configures it with the shared WebViewActionClient and loads its status URL. The
 * pager callbacks then only attach and detach these same instances, so loaded pages survive being
 * scrolled away. onPageStarted and onPageFinished map a WebView back to its wrapper to toggle its
 * progress indicator.
 */
package com.mivatra.main.content.top.game.large;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.mivatra.main.content.WebViewActionClient;
import com.mivatra.main.content.view.GameStatusWebView;
import com.mivatra.main.model.game.NearestGameData;
import com.mivatra.main.util.ApiEndpoints;

import java.util.ArrayList;

public class LargeGameStatusAdapter extends PagerAdapter {

    private Context context;
    private NearestGameData nearestGameData = null;
    /**
     * Holds one view for each of the first seven games, in game order; instantiateItem reads it by
     * pager position, so its size must match getCount.
     */
    private ArrayList<GameStatusWebView> webViews = new ArrayList<>();
    private WebViewActionClient webViewActionClient = null;

    public LargeGameStatusAdapter(Context context, NearestGameData data, WebViewActionClient client) {
        super();
        webViewActionClient = client;
        this.context = context;
        setData(data);
    }

    @Override
    public int getCount() {
        if(nearestGameData != null) {
            int count = nearestGameData.games.size();
            // Same cap as the loop in setData, so a position from the pager always exists in
            // webViews; e.g. ten games gives a count of 7.
            if (count > 7)
                count = 7;
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(nearestGameData != null) {

            GameStatusWebView item = webViews.get(position);
            container.addView(item);
            return item;
        } else {
            return super.instantiateItem(container, position);
        }
    }

    private LargeGameStatusAdapter setData(NearestGameData nearestGameData) {
        this.nearestGameData = nearestGameData;
        webViews.clear();
        // Builds min(size, 7) views; a null ID is swapped for a fixed string so the URL builder is
        // never given null.
        for (int j = 0, size = nearestGameData.games.size(); j < (size > 7 ? 7 : size); j++) {
            NearestGameData.Game g = nearestGameData.games.get(j);
            GameStatusWebView w = new GameStatusWebView(context);
            w = initWebView(w);
            w.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            w.loadUrl(ApiEndpoints.getGameStatusAreaUrl(g.ID == null ? "0000000000" : g.ID));
            webViews.add(w);
        }
        return this;
    }

    public void onResume()
    {
        if(webViews != null && webViews.size() > 0) {
            // pauseTimers and resumeTimers act on all WebViews in the process, so going through
            // the first view covers every page.
            webViews.get(0).getWebView().resumeTimers();
        }
    }

    public void onPause()
    {
        if(webViews != null && webViews.size() > 0) {
            webViews.get(0).getWebView().pauseTimers();
        }
    }

    private GameStatusWebView initWebView(GameStatusWebView webView) {
        WebView w = webView.getWebView();
        if(w == null){
            return webView;
        }
        w.setWebViewClient(webViewActionClient);
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in webViews and instantiateItem re-adds it later with
        // its page intact.
        container.removeView((GameStatusWebView)object);
    }

    public void onPageStarted(WebView view, String url ) {
        // Finds the wrapper holding this WebView and shows its progress indicator; a WebView not
        // owned by this adapter is ignored.
        for(GameStatusWebView v : webViews) {
            if(v.getWebView().equals(view)) {
                v.showProgress(true);
                break;
            }
        }
    }

    public void onPageFinished(WebView view, String url ) {
        for(GameStatusWebView v : webViews) {
            if(v.getWebView().equals(view)) {
                v.showProgress(false);
                break;
            }
        }
    }
}
