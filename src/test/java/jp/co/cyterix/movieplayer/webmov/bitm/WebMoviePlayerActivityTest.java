/*
 * Checks that WebMoviePlayerActivity plays the movie a page names in a JavaScript alert when the
 * pre-roll ad request returns no ad. The test gives the window focus and builds a JsResult by
 * reflection. It passes the movie URL to the WebView's chrome client as the alert text, idles the
 * main looper and expects the SampleVideoPlayer's path to be that URL.
 */
package jp.co.cyterix.movieplayer.webmov.bitm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.mivatra.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyterix.movieplayer.webmov.videoplayer.SampleVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class WebMoviePlayerActivityTest {

    @Test
    public void pageAlertPlaysTheMovieWhenNoAdComes() throws Exception {
        ActivityController<WebMoviePlayerActivity> controller = Robolectric.buildActivity(WebMoviePlayerActivity.class).setup();
        // Focus is given before the alert arrives, as a shown window would have it.
        controller.windowFocusChanged(true);
        WebView page = controller.get().findViewById(R.id.webView);

        // the page's alert names the movie; the WebView hands it to the chrome client with its result
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, done));
        String movie = "http://127.0.0.1:8089/movies/live/ch1.m3u8";
        shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), movie, result);
        // Runs what the alert handling posted to the main looper before the player's path is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // the pre-roll request gets no ad, so the content plays
        SampleVideoPlayer video = controller.get().findViewById(R.id.sampleVideoPlayer);
        assertEquals(movie, shadowOf(video).getVideoPath());
    }
}
