package jp.co.cyterix.movieplayer.webmov.videoplayer;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Joins a content VideoPlayer with the ads SDK: hands the SDK the ad player, the ad UI container
 * and the content progress, pauses the content for an ad and resumes it afterwards, and reports
 * the end of the content.
 */
public class VideoPlayerWithAdPlayback {

    /**
     * コンテンツ再生完了リスナー
     */
    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private final VideoPlayer videoPlayer;

    private final ViewGroup adUiContainer;

    private String contentVideoPath;

    private boolean isAdDisplayed;

    private boolean isContentPlaying;

    private boolean isPositionSaved;

    /** Set at the end of the content, so that a post-roll's end does not play it again. */
    private boolean isContentComplete;

    private OnContentCompleteListener onContentCompleteListener;

    private VideoAdPlayer videoAdPlayer;

    private ContentProgressProvider contentProgressProvider;

    public VideoPlayerWithAdPlayback(VideoPlayer videoPlayer, ViewGroup adUiContainer) {
        this.videoPlayer = videoPlayer;
        this.adUiContainer = adUiContainer;
    }

    public void init() {
        isAdDisplayed = false;
        isContentPlaying = false;
        isPositionSaved = false;
        isContentComplete = false;

        videoAdPlayer = new VideoAdPlayer() {
        };
        contentProgressProvider = new ContentProgressProvider() {
        };

        videoPlayer.setPlaybackListener(new VideoPlayer.PlaybackListener() {
            @Override
            public void onStart() {
                if (!isAdDisplayed) {
                    isContentPlaying = true;
                }
            }

            @Override
            public void onStop() {
                // The content player stops at the end of the content; an ad's end is not the
                // content's.
                if (!isAdDisplayed && isContentPlaying) {
                    isContentPlaying = false;
                    isContentComplete = true;
                    if (onContentCompleteListener != null) {
                        onContentCompleteListener.onContentComplete();
                    }
                }
            }

            @Override
            public void onPause() {
                if (!isAdDisplayed) {
                    isContentPlaying = false;
                }
            }

            @Override
            public void onDestroy() {
                isContentPlaying = false;
            }

            @Override
            public void onResume() {
                if (!isAdDisplayed) {
                    isContentPlaying = true;
                }
            }
        });
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        onContentCompleteListener = listener;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    /**
     * 広告再生のためにコンテンツを一時停止する
     */
    public void pauseContentForAdPlayback() {
        savePosition();
        isAdDisplayed = true;
        isContentPlaying = false;
        videoPlayer.pause();
    }

    /**
     * 広告再生後にコンテンツを再開する. Content already playing goes on as it is.
     */
    public void resumeContentAfterAdPlayback() {
        isAdDisplayed = false;
        if (contentVideoPath == null || isContentPlaying || isContentComplete) {
            return;
        }
        if (isPositionSaved) {
            restorePosition();
            return;
        }
        videoPlayer.setVideoPath(contentVideoPath);
        videoPlayer.prepare();
        videoPlayer.start();
    }

    public String getContentVideoPath() {
        return contentVideoPath;
    }

    public void setContentVideoPath(String contentVideoPath) {
        this.contentVideoPath = contentVideoPath;
        isPositionSaved = false;
        isContentComplete = false;
    }

    /**
     * 再生位置を保持する. The content player keeps its position while paused, so only the fact that
     * there is one to go back to is kept here.
     */
    public void savePosition() {
        if (!isAdDisplayed && isContentPlaying) {
            isPositionSaved = true;
        }
    }

    /**
     * 保持した再生位置からコンテンツを再開する. Nothing is restarted before a position was saved.
     */
    public void restorePosition() {
        if (!isPositionSaved || isAdDisplayed) {
            return;
        }
        isPositionSaved = false;
        videoPlayer.start();
    }

    public boolean getIsAdDisplayed() {
        return isAdDisplayed;
    }
}
