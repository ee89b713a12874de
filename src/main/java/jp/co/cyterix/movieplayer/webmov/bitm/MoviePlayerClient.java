/*
 * Bridges a WebView to native playback: playMovie sends a movie URL to MoviePlayerActivity and
 * records the play with analytics, while URL loading keeps the default WebViewClient behaviour.
 */
package jp.co.cyterix.movieplayer.webmov.bitm;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.value.TrackActionType;

public class MoviePlayerClient extends WebViewClient {
    private LivePlayerActivity mParentActivity;

    public MoviePlayerClient(LivePlayerActivity _activity) {
        mParentActivity = _activity;
    }

    public void playMovie(String url)
    {
        // The URL travels under the extra key "URL", so the receiving activity has to read that
        // same key.
        Intent intent = new Intent(mParentActivity, MoviePlayerActivity.class);
        intent.putExtra("URL", url);
        mParentActivity.startActivity(intent);
        // ANALYTICS Trace action イベント
        AnalyticsUtil.getInstance().trackOpen(mParentActivity, TrackActionType.EagleChPlay.contentType);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
