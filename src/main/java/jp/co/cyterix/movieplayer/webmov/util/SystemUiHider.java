package jp.co.cyterix.movieplayer.webmov.util;

/**
 * Hides the system UI (status and navigation bars) of a full-screen player screen.
 */
public interface SystemUiHider {

    void hide();
}
