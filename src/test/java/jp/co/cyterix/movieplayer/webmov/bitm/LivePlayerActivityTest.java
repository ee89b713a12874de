package jp.co.cyterix.movieplayer.webmov.bitm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivatra.R;
import com.mivatra.StubServer;
import com.mivatra.Views;
import com.mivatra.main.NewMainActivity;
import com.mivatra.main.model.user.UserModel;

import java.time.Duration;

import localserver.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The players tab's page asks for the TV (native://?action=tv): the intent that opens. */
    private static Intent tvFromPlayersTab() {
        // The guest login comes before the activity is created, so the main screen is set up with
        // it in place.
        UserModel.getInstance().login(RuntimeEnvironment.getApplication(), null, "guestId", "dummy");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.navigation_players).performClick();
        // 500 ms of main-looper time lets the tab switch and its page setup run before the WebView
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The isShown filter skips any WebView that is not on screen, so the players tab's page is
        // the one found.
        WebView page = (WebView) Views.find(main.getWindow().getDecorView(), v -> v instanceof WebView && v.isShown());
        // Calling the client's shouldOverrideUrlLoading directly does what the page navigating to
        // that URL would trigger.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "native://?action=tv");
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tvOpensTheLiveChannelAndPlaysItsStream() throws Exception {
        Intent live = tvFromPlayersTab();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());

        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, live).setup().get();
        TextView title = player.findViewById(R.id.movTitleTextView);
        StubServer.await(() -> title.getText().length() > 0);
        // the live channel's title, cut to 24 characters
        assertEquals("ライブチャンネル1 ホームゲーム 試合前練習から\u2026", title.getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.playMovieButton).getVisibility());

        // the first load plays the channel's stream
        Intent movie = shadowOf(player).getNextStartedActivity();
        // The URL extra carries the stream address that MoviePlayerActivity passes to its
        // VideoView, as the lines below check.
        assertEquals("http://127.0.0.1:8089/movies/live/ch1.m3u8", movie.getStringExtra("URL"));
        MoviePlayerActivity screen = Robolectric.buildActivity(MoviePlayerActivity.class, movie).setup().get();
        VideoView video = screen.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1:8089/movies/live/ch1.m3u8", shadowOf(video).getVideoPath());
    }

    @Test
    public void noLiveChannelShowsBeforeAirAndPlaysNothing() throws Exception {
        // Both channels are not live and have empty m3u8 lists, one looping and one not, so
        // neither gives a stream to play.
        server.on("/movies/info/livech.json", request -> Server.Response.json(200,
                "{\"priority_ch\":\"ch1\",\"poster_image\":\"\",\"update_ts\":0,"
                        + "\"ch1\":{\"is_live\":false,\"top_title\":\"A\",\"is_loop_ch\":false,\"live_m3u8url\":[]},"
                        + "\"ch2\":{\"is_live\":false,\"top_title\":\"B\",\"is_loop_ch\":true,\"live_m3u8url\":[]}}"));
        // Built directly with no intent; the overridden livech.json answer decides what the screen
        // shows.
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class).setup().get();
        TextView title = player.findViewById(R.id.movTitleTextView);
        StubServer.await(() -> title.getText().length() > 0);
        assertEquals("LIVE(配信前)", title.getText().toString());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.playMovieButton).getVisibility());
        // A null next activity means no playback screen was started.
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
