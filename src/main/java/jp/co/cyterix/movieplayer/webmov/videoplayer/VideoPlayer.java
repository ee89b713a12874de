package jp.co.cyterix.movieplayer.webmov.videoplayer;

/**
 * コンテンツ動画を再生するプレイヤー
 */
public interface VideoPlayer {

    /**
     * ビデオパスを指定
     * @param path
     */
    void setVideoPath(String path);

    /**
     * 再生準備
     */
    void prepare();

    /**
     * 再生位置を取得
     * @return
     */
    int getCurrentPosition();

    /**
     * ビデオ時間を取得
     * @return
     */
    int getDuration();

    /**
     * 一時停止
     */
    void pause();

    /**
     * 再生開始
     */
    void start();

    /**
     * 再生停止
     */
    void stopPlayback();

    /**
     * 再生リスナーをセット
     * @param listener
     */
    void setPlaybackListener(PlaybackListener listener);

    /**
     * プレイバックリスナー
     */
    public static interface PlaybackListener {

        /**
         * 再生開始時
         */
        public void onStart();

        /**
         * 再生停止時
         */
        public void onStop();

        /**
         * 一時停止時
         */
        public void onPause();
        
        /**
         * 破棄時
         */
        public void onDestroy();

        /**
         * 再開時
         */
        public void onResume();
        
    }
}
