package com.mivatra.main.content.top.homeadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.EventTracker;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameInfoPagerAdapter extends RecyclerView.Adapter<GameInfoPagerAdapter.PageViewHolder> {

    protected List<String> urls;

    public GameInfoPagerAdapter(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Counts finished loads across all holders and is never reset; onFinished fires only when the
     * count equals exactly 3, and later loads go past it.
     */
    private transient int loadedCount = 0;

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // The list size is passed along so the holder can choose between calling the finish
        // listener directly and going through the counter.
        holder.bind(urls.get(position), position, urls.size(), pageLoadCallback);
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(parent);
    }

    public OnFinishListener finishListener;

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return urls != null ? urls.size() : 0;
    }

    public interface PageLoadCallback {
        void onPageLoaded();
    }

    final PageLoadCallback pageLoadCallback = new PageLoadCallback() {
        @Override
        public void onPageLoaded() {
            loadedCount++;

            if (loadedCount == 3) {
                finishListener.onFinished();
            }
        }
    };

    public interface OnFinishListener {
        void onFinished();
    }

    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        private WebView webView;

        public PageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_info_item, parent, false));
            this.webView = itemView.findViewById(R.id.webView);
        }

        @SuppressLint("SetJavaScriptEnabled")
        void bind(String url, int position, int size, PageLoadCallback callback) {

            // JavaScript and hardware layering are set again on each bind, and a fresh client
            // replaces the one from any earlier bind of this holder.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            WebViewClient webviewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    EventTracker.getInstance().logEvent("onPageFinished: " + position + " size: " + size);
                    // For example, with two URLs each page's finish event calls onFinished, so it
                    // runs once per finished page.
                    if (size <= 3) {
                        finishListener.onFinished();
                    } else {
                        callback.onPageLoaded();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Map<String, String> params = new HashMap<>();

                    if (url.startsWith("native://")) {
                        try {
                            String[] decodeSplit = url.split("&");

                            for (String s : decodeSplit) {
                                String[] pair = s.split("=", 2);
                                params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8.name()),
                                        URLDecoder.decode(pair[1], StandardCharsets.UTF_8.name()));
                            }

                            // The network-ready flag is set before handing the page URL to the
                            // navigator.
                            MivaTraApplication.setNetworkReady(true);

                            ContentNavigator.getInstance().
                                    selectContent(
                                            ((Activity) itemView.getContext()),
                                            "didTapWebButtonB:",
                                            params.get("page_url"),
                                            ((Activity) itemView.getContext()).getString(R.string.game_info_web_title)
                                    );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            };
            webView.setWebViewClient(webviewClient);
            webView.loadUrl(url);
        }
    }

}
