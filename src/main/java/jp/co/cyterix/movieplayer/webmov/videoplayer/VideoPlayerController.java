/*
 * Drives IMA ads around a content player: it builds ad tag URLs for VOD and live prerolls, live
 * midrolls and VOD postrolls, requests them through one AdsLoader, and pauses or resumes the
 * content when the ads manager asks. For live content (path ending ".m3u8"), a finished or failed
 * preroll leads to a midroll being prefetched after a random delay. A 5-second loop then polls a
 * JSON endpoint for the scheduled midroll time and starts the loaded ad once that time has passed
 * and no ad is on screen. The midroll query parameters and the prefetch delay bounds come from a
 * second JSON fetch started by the constructor. pause() stops both timers, and resume() restarts
 * whichever one applies.
 */
package jp.co.cyterix.movieplayer.webmov.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediates the interactions between the IMA SDK and the video player.
 */
public class VideoPlayerController implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
        VideoPlayerWithAdPlayback.OnContentCompleteListener {


    // Widget related
    private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;

    // IMA SDK related
    private AdsLoader mAdsLoader;
    /**
     * Created again on every requestAds call, so each request gets its own container bound to the
     * same player and ad UI view.
     */
    private AdDisplayContainer mAdDisplayContainer;
    private ImaSdkFactory mSdkFactory;
    /**
     * Holds at most one manager: a newly loaded manager destroys the old one. It is set to null
     * after all ads complete or after a failed preroll, and getMiddleVast treats null as "no ad
     * loaded yet".
     */
    private AdsManager mAdsManager;

    // LIB-Player Setting.
    private int prefMin = 0;
    /**
     * Bounds, in seconds, of the random midroll prefetch delay. Zero means unset; setVastInit
     * replaces zero with DF_PREF_MIN or DF_PREF_MAX once the parameter fetch answers.
     */
    private int prefMax = 0;
    private static final int DF_PREF_MIN = 1; /** LIB Player 既定の最小プリフェッチ */
    private static final int DF_PREF_MAX = 60; /** LIB Player 既定の最大プリフェッチ */

    // Ads TagInfo
    private String adTagUrlInStreamMidParam;
    /**
     * Ad tag URLs are built as part 0, an optional "live/" segment, part 1, a slot path with vpos,
     * and then part 2 and the debug suffix at the end.
     */
    private String adTagUrl_0 = "https://pubads.g.doubleclick.net/gampad/";
    private String adTagUrl_1 = "ads?sz=640x360&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT/SP/All/";
    private String adTagUrl_2 = "&nofb=1&impl=s&gdfp_req=1&env=vp&output=xml_vast3&ad_rule=0&unviewed_position_start=1&description_url=http%3A%2F%2Fwww.team-site.example%2Findex2.php&correlator=[timestamp]&hl=ja&url=[referrer_url]";
    /**
     * Appended to every tag. Empty here, so it adds nothing unless it is changed.
     */
    private String adTagUrl_debug="";

    // mid_roll & LIVE_STREAM
    private Handler _handlerPre = new Handler();
    /**
     * _handler only carries the midroll check loop (_runnable), while _handlerPre only carries the
     * delayed insertAdTag prefetch. This lets stopTimmer and stopTimmerPreFetch clear one without
     * touching the other. Both are created with no argument, so they post to the Looper of the
     * thread that builds this controller.
     */
    private Handler _handler = new Handler();

    /**
     * Used as the midroll query parameters when none were set or the server returned an empty
     * pm_param.
     */
    private static final String DF_MID_PARAM = "&pmnd=0&pmxd=60000&pmad=4";

    /**
     * Gates the check loop. While it is false, _runnable runs no check and does not repost itself,
     * so the loop dies after its current run.
     */
    private boolean isTimeOk;

    private Runnable _runnable;

    /**
     * Both endpoints get a "?timestamp=" query appended by the methods that call them.
     */
    private static final String GET_JSON_URL = "http://ad-config.example/ad_set/untime.php";
    private static final String GET_JSON_URL_VAST_PARAM = "http://ad-config.example/ad_set/untime.php";
    private static final int GET_JSON_INTERVAL_MS = 5 * 1000;
    /**
     * Cached scheduled midroll time, read from the server only while it is null. Clearing it after
     * a midroll starts, and in pause(), forces a fresh read on the next check.
     */
    private Calendar nextAdTime;        /** 次回ミッドロール広告の時刻 */

    /**
     * 1-based midroll counter sent as both pod and mridx. It is reset to 1 by every preroll or
     * postroll URL and increased after each midroll request.
     */
    private int adCntMiddlePlay;        /** 広告の表示順 */

    /**
     * Set to "PRE", "POST" or "MIDDLE" by the URL builders. onAdError uses it to decide whether to
     * prefetch a midroll or restart the check loop.
     */
    private String adType = "";

    /**
     * Becomes true once the check loop has started a midroll, so later checks do not call start()
     * again until an error, a LOADED event or resume() clears it.
     */
    private boolean isRunnable;

    // preFetch
    private boolean isMiddleGoLoad;

    public VideoPlayerController(Context context, VideoPlayer player, ViewGroup companionViewGroup) {

        // The wrapper must be initialised before the listener is set, and before any request asks
        // it for its ad player or UI container.
        mVideoPlayerWithAdPlayback = new VideoPlayerWithAdPlayback(player, companionViewGroup);
        mVideoPlayerWithAdPlayback.init();
        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(this);

        // Create an AdsLoader.
        ImaSdkSettings settings = new ImaSdkSettings();
        settings.setLanguage("ja");
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(context, settings);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);

        // ミッドロール確認ループの実行を許可
        isTimeOk = true;
        // The loop calls chkMidrollAdPositionAsync and then reposts itself every 5 seconds, while
        // isTimeOk stays true. The fetch is asynchronous, so the next run is queued before the
        // result arrives; stopTimmer in onResult removes that queued run.
        _runnable = new Runnable() {
            @Override
            public void run(){
                Log.i("ImaExample", "##### isTimeOk @ VideoPlayerController : "+isTimeOk);
                if (isTimeOk) {
                    chkMidrollAdPositionAsync();
                    // 5秒後に再確認
                    _handler.postDelayed(this, 5 * 1000);
                }
            }
        };

        isRunnable = false;

        nextAdTime = null;

        // The counter and flags are reset here, but the loop is not posted. It first starts from a
        // LOADED prefetch, a midroll error or resume().
        adCntMiddlePlay = 1;

        // VASTパラメータを取得
        chkVastParam();

        // Runs after the asynchronous chkVastParam starts, but its result callback can only arrive
        // later on the looper, so this flag is already false by then.
        isMiddleGoLoad=false;
    }



    /**
     * Sets the extra query parameters of the in-stream midroll ad tag.
     * @param id query parameters appended to the midroll ad tag URL
     */
    public void setAdTagUrlMidParam(String id){
        adTagUrlInStreamMidParam = id;
    }

    /**
     * VODプリロール用の広告タグURLを返す
     */
    public String getAdTagUrlVodPre(){

        // when STOP & START made, Play of Ad count is reset
        adCntMiddlePlay = 1;
        adType = "PRE";

        // The VOD tag has no "live/" segment, no pod or mridx, and no midroll parameters.
        String _url = adTagUrl_0 + adTagUrl_1 + "AppVodAndroid/PreRoll&vpos=preroll" + adTagUrl_2 + adTagUrl_debug;

        Log.i("ImaExample", "##### getAdTagUrlVodPre @ VideoPlayerController ##### url:"+_url);

        return _url;
    }

    /**
     * VODポストロール用の広告タグURLを返す
     */
    public String getAdTagUrlVodPost(){

        // when STOP & START made, Play of Ad count is reset
        adCntMiddlePlay = 1;
        adType = "POST";

        String _url = adTagUrl_0 + adTagUrl_1 + "AppVodAndroid/PostRoll&vpos=postroll" + adTagUrl_2 + adTagUrl_debug;

        Log.i("ImaExample", "##### getAdTagUrlVodPost @ VideoPlayerController ##### url:"+_url);

        return _url;
    }

    /**
     * ライブ　プリロール
     */
    public String getAdTagUrlInStreamPre() {

        // when STOP made, Play of Ad count is reset
        adCntMiddlePlay = 1;
        adType = "PRE";

        // Live tags insert "live/" right after the base part, ahead of the ad unit path.
        String _url = adTagUrl_0 + "live/" + adTagUrl_1
                + "AppInStreamAndroid/PreRoll&vpos=preroll" + adTagUrl_2 + adTagUrl_debug;

        Log.i("ImaExample", "##### getAdTagUrlInStreamPre @ VideoPlayerController ##### url:" + _url);

        return _url;
    }

    /**
     * ライブミッドロール用の広告タグURLを返す
     */
    public String getAdTagUrlInStreamMid() {
        adType = "MIDDLE";
        // With the counter at 2 and no parameters set, this builds
        // ...MidRoll&vpos=midroll&pod=2&mridx=2 followed by DF_MID_PARAM, then part 2. The counter
        // is not advanced here; insertAdTag does that after requesting.
        String _url = adTagUrl_0 + "live/" + adTagUrl_1
                + "AppInStreamAndroid/MidRoll&vpos=midroll"
                + "&pod=" + adCntMiddlePlay + "&mridx=" + adCntMiddlePlay
                + (adTagUrlInStreamMidParam != null ? adTagUrlInStreamMidParam : DF_MID_PARAM)
                + adTagUrl_2 + adTagUrl_debug;

        Log.i("ImaExample", "##### getAdTagUrlMid @ VideoPlayerController ##### cnt:" + adCntMiddlePlay + " url:" + _url);
        return _url;
    }

    /**
     * 指定の広告タグURLで広告をリクエストする.
     */
    private void requestAds(String url) {

        Log.i("ImaExample", "##### requestAds @ VideoPlayerController #####");
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(url);
        request.setAdDisplayContainer(mAdDisplayContainer);
        // The content progress provider lets the SDK track the playback position of the content.
        request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());

        Log.i("ImaExample", "##### requerst!! requestAds @ VideoPlayerController #####");

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
    }

    /**
     * 読み込まれたAdsManagerにリスナーを登録し初期化する
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

        Log.i("ImaExample", "##### onAdsManagerLoaded @ VideoPlayerController #####");

        // Ads were successfully loaded, so get the ads manager.
        if (mAdsManager != null) {
            // Any previous manager is destroyed before it is replaced, so only the newest
            // request's ads can fire events here.
            mAdsManager.destroy();
        }
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        // init() makes the manager load its ad. The LOADED event then decides whether to start at
        // once or wait for the midroll schedule.
        mAdsManager.init();
    }

    /**
     * このリスナーContentPause/Playの管理
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {

        Log.i("ImaExample", "Event: " + adEvent.getType());

        // These are the suggested event types to handle. For full list of all ad event types, see the
        // documentation for AdEvent.AdEventType.
        switch (adEvent.getType()) {
            // A prefetched midroll is only loaded here. The check loop restarts in 5 seconds and
            // calls start() in onResult once the scheduled time is reached.
            case LOADED:
                // An ad was loaded. A prefetched midroll waits for its scheduled time,
                // otherwise the ads manager starts the ad at once.

                if (isMiddleGoLoad) {
                    // A prefetched midroll clears isRunnable and cancels any pending check before
                    // restarting the loop. The next check can then call start() once the scheduled
                    // time is reached.
                    isRunnable=false;
                    stopTimmer();

                    // PRE にて中間広告準備完
                    if (IsStream()) {
                        // ミッドロール確認ループを再開
                        _handler.removeCallbacks(_runnable);
                        _handler.postDelayed(_runnable, 5 * 1000);
                    }
                }
                else{
                    // Prerolls, postrolls and any ad loaded outside a prefetch play as soon as
                    // they load.
                    mAdsManager.start();
                }
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdsManager wants to play an ad - pause the content. Ad to be shown.
                mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdsManager is done playing ads - resume the content.
                mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
                break;
            case ALL_ADS_COMPLETED:
                // Ads are done playing.
                //ミッドロール広告後／ポスト広告後の処理
                if (mAdsManager != null) {
                    // The finished manager is dropped first, because getMiddleVast only prefetches
                    // while mAdsManager is null.
                    mAdsManager.destroy();
                    mAdsManager = null;

                }
                // また、ここでミッドロール用の、広告用をリクエストする。
                getMiddleVast();
                break;
            default:
                break;
        }
    }

    /**
     * 次回ミッドロール広告取得処理.
     */
    private void getMiddleVast() {

        // This only acts on live content with no manager loaded. Otherwise it does nothing, and
        // nothing is scheduled.
        if (mAdsManager == null && IsStream()) {

            isMiddleGoLoad = true;
            int ms = 0;
            // デフォルト値から乱数で設定
            int _range = prefMax - prefMin;
            Random rnd = new Random();
            // nextInt(range) returns 0 to range-1. With prefMin 1 and prefMax 60, range is 59 and
            // the delay is 1 to 59 seconds, or 1000 to 59000 ms. If range is zero or less, the
            // delay is exactly prefMin seconds.
            int _ms = (_range > 0 ? rnd.nextInt(_range) : 0) + prefMin; // 乱数取得
            ms = _ms * 1000;
            String str = "PreFetch : " + prefMin + " ～ " + prefMax + " : " + ms + " msec後";
            Log.i("ImaExample", str);

            // The request is posted on _handlerPre so that pause() can cancel it through
            // stopTimmerPreFetch before it fires.
            _handlerPre.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //リクエスト
                    insertAdTag();
                }
            }, ms);
        }
    }

    /**
     * ライブ配信の判定（動的／静的での判定）<br>
     * @return true:ライブ配信
     */
    private boolean IsStream() {

        boolean ret_isStream = false;
        String _contentURL = mVideoPlayerWithAdPlayback.getContentVideoPath();
        Log.i("ImaExample", "### contents url: " + _contentURL);

        // LIVE_STREAM
        if (_contentURL.endsWith(".m3u8")) {
            ret_isStream=  true;
        }
        return ret_isStream;
    }

    /**
     * イベントがエラーを通知してきたとき.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

        Log.e("ImaExample", "Ad Error: " + adErrorEvent.getError().getMessage());

        // Resume the content after the failed ad.
        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();

        isRunnable = false;
        // Any pending check is cancelled first. Only the MIDDLE branch below puts the loop back.
        stopTimmer();

        if (IsStream()) {
            // ミッドロール予備ロード
            if (adType == "PRE") {
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                getMiddleVast();
            } else if (adType == "MIDDLE") {
                // ミッドロール確認ループを再開
                _handler.removeCallbacks(_runnable);
                _handler.postDelayed(_runnable, 5 * 1000);
            }
        }
    }

    /**
     * コンテンツビデオプレイヤーがコンテンツの終わりを知らせてきたとき.
     */
    @Override
    public void onContentComplete() {

        Log.i("ImaExample", "##### onContentComplete @ VideoPlayerController #####");

        // The loader is told the content has ended before the postroll request, so that the
        // postroll slot can play.
        mAdsLoader.contentComplete();
        // getAdTagUrlVodPost also sets adType to POST and resets the midroll counter.
        requestAds(getAdTagUrlVodPost());
    }

    /**
     * Called by the prefetch timer. It requests the midroll for the current counter value and then
     * advances the counter, so the first prefetch sends pod=1 and the next one sends pod=2.
     */
    public void insertAdTag()
    {
        Log.i("ImaExample", "##### insertAdTag @ VideoPlayerController #####");

        mAdsLoader.contentComplete();
        // GET:ミッドロール用のVASTのリクエスト
        requestAds(getAdTagUrlInStreamMid());

        adCntMiddlePlay++;
    }

    /**
     * Sets the URL of the content to play.
     * @param url URL of the content.
     */
    public void setContentVideo(String url) {

        Log.i("ImaExample", "##### setContentVideo @ VideoPlayerController #####");
        // The path is what IsStream inspects, so it must be set before play(), resume() or any ad
        // event that checks for live content.
        mVideoPlayerWithAdPlayback.setContentVideoPath(url);
    }

    /**
     * プレロールのリクエスト。<br>
     * LIVE(m3u8) or MOVIE(mp4)
     */
    public void play() {
        Log.i("ImaExample", "##### play @ VideoPlayerController #####");

        if (IsStream()) {
            // A live preroll is loaded with isMiddleGoLoad false, so its LOADED event starts it
            // right away instead of waiting for the schedule.
            isMiddleGoLoad = false;
            requestAds(getAdTagUrlInStreamPre());
        }
        else {
            requestAds(getAdTagUrlVodPre());
        }
    }

    /**
     * Resumes the player and ads.
     */
    public void resume() {

        Log.i("ImaExample", "##### resume @ VideoPlayerController #####");

        // コンテンツのレジュームは常に通す
        mVideoPlayerWithAdPlayback.restorePosition();

        // An ad on screen is resumed through the SDK, and the loop flag is re-enabled without
        // posting a check. The check loop is only posted in the branch below.
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            // If we paused ads before, we should tell the SDK to resume ads.
            mAdsManager.resume();
            // 広告側をリジュームしたので、LIVEも再始動可にする
            if (IsStream()) {
                isTimeOk = true;
            }
        }
        else {
            // With no ad on screen, any old loop is dropped and a live stream's check loop
            // restarts 5 seconds later, or its midroll prefetch restarts if none is loaded.
            isRunnable = false;

            // 停止
            stopTimmer();


            if (IsStream()) {
                // ミッドロールの確認を有効化
                isTimeOk = true;
                // pause() cleared any pending prefetch, so a prefetch that had started but not yet
                // loaded a manager is started again, with a new random delay. When a manager
                // exists or no prefetch was started, the check loop is restarted 5 seconds later.
                if (mAdsManager == null && isMiddleGoLoad) {
                    getMiddleVast();
                } else {
                    // ミッドロール確認予約
                    _handler.removeCallbacks(_runnable);
                    _handler.postDelayed(_runnable, 5 * 1000);
                }
            }
        }
    }

    /**
     * Pauses the player and ads.
     */
    public void pause() {

        Log.i("ImaExample", "##### pause @ VideoPlayerController #####");

        // ミッド用プロシージャ停止
        // LIVE_STREAM is Loop off
        isTimeOk = false;
        // Clearing the cached time makes the next check read the schedule from the server again.
        nextAdTime = null;

        // 停止
        stopTimmer();
        // Both timers are cleared, so neither a midroll check nor a delayed midroll request can
        // fire while paused.
        stopTimmerPreFetch();

        // 再生位置を保持
        mVideoPlayerWithAdPlayback.savePosition();

        // Ads are only paused when one is actually on screen. A loaded midroll that is waiting for
        // its time is left as it is.
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {

            // There's a special flag in the API that we can use to tell the SDK whether we want to
            // play ads before creating the ads manager. Since we're already passed that point,
            // we notify the manager of our intentions using the pause() and resume() methods.
            mAdsManager.pause();
        }

    }

    /**
     * This sends one asynchronous schedule request stamped with the current time. The callback
     * reads updated_at into nextAdTime only when no time is cached, then compares it with the
     * present. An empty or missing time only logs, and the loop keeps polling.
     */
    public void chkMidrollAdPositionAsync(){
        //時間取得
        JsonFetchTask.JsonFetchListener callback = new JsonFetchTask.JsonFetchListener() {
            @Override
            public void onStart() {
                //非同期処理開始前に呼ばれる
            }

            @Override
            public void onResult(JSONObject data) {

                try {

                    // updated_at (yyyyMMdd'T'HHmmssZ) を次回ミッドロール時刻とする

                    String _status = "";

                    if(nextAdTime==null) {
                        if (data != null) {
                            String _updatedAt = data.getString("updated_at");

                            if (_updatedAt.equals("")) {
                                Log.i("ImaExample", "#####   updateAtのデータなし  ##### ");
                                return;
                            }

                            // Parses with the same "yyyyMMdd'T'HHmmssZ" pattern used for the
                            // request timestamp. A string that does not match throws a
                            // ParseException, which reaches the general catch below.
                            Date _ndate = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ").parse(_updatedAt);
                            nextAdTime = Calendar.getInstance();
                            nextAdTime.setTime(_ndate);
                        }
                        else {
                            Log.i("ImaExample", "#####   データなし  ##### ");
                            return;
                        }
                    }
                    if(nextAdTime==null){
                        Log.i("ImaExample", "#####  nextAdTimeのデータなし  ##### ");
                        return;
                    }
                    // 現在時刻（ログ用）
                    Calendar _cnw =  Calendar.getInstance();
                    String _cnw_s = _cnw.get(Calendar.YEAR) + "/" + (_cnw.get(Calendar.MONTH) + 1) + "/" + _cnw.get(Calendar.DATE) + " " + _cnw.get(Calendar.HOUR_OF_DAY) + ":" +
                            _cnw.get(Calendar.MINUTE) + ":" + _cnw.get(Calendar.SECOND);

                    // 次回ミッドロール時刻（ログ用）
                    // Calendar.MONTH:+1
                    String _cnt_s = nextAdTime.get(Calendar.YEAR) + "/" + (nextAdTime.get(Calendar.MONTH)+1) + "/" + nextAdTime.get(Calendar.DATE) + " " + nextAdTime.get(Calendar.HOUR_OF_DAY) + ":" +
                            nextAdTime.get(Calendar.MINUTE) + ":" + nextAdTime.get(Calendar.SECOND);

                    // 比較： now ≧ next = 〇
                    int i = 0;
                    // A result of zero or more means the current time is at or past the scheduled
                    // midroll time.
                    i = _cnw.compareTo(nextAdTime);

                    // ミッドロール可能か
                    if (!isRunnable){
                        if (i >= 0) {
                            // Once the time is reached but an ad is still on screen, nothing
                            // changes here, and the loop checks again 5 seconds later.
                            if(!mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
                                isRunnable = true;

                                // The pending loop run is cancelled, and the cached time is
                                // cleared before the prefetched ad is started. Its completion then
                                // leads through ALL_ADS_COMPLETED to the next prefetch.
                                stopTimmer();
                                nextAdTime = null;
                                mAdsManager.start();

                                isMiddleGoLoad = false;
                            }
                        }
                        else{
                            isRunnable = false;
                            _status ="ミッドロールが予定されております";
                        }
                    }
                    Log.i("ImaExample", ">>>>> chkMidrollAdPosition @ VideoPlayerWithAdPlayback DATA: "+_cnw_s+" >>>>> "+_cnt_s+" "+_status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("ImaExample", "#####!!!!! JSONException !!!!!! データを取得できませんでした。");
                }
                catch (Exception e){
                    // Any error other than a JSON error tries the midroll prefetch again.
                    // getMiddleVast only acts if no manager is loaded and the content is live.
                    Log.i("ImaExample", "##### Error @ JSONSampleActivity ##### error:"+e.getMessage());
                    // 次回ミッドロールの取得をやり直す
                    getMiddleVast();
                }

            }

            @Override
            public void onProgress(int progress) {
                //非同期処理中に定期的に呼ばれる
            }

            @Override
            public void cancel() {
                //非同期処理がキャンセルされたときに呼ばれる
            }
        };

        // 使い方　サーバ(cron) に接続して JSON取得
        JsonFetchTask loader = new JsonFetchTask(callback);

        // 現在時刻 （日時の形式）
        Date date = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");

        Log.i("ImaExample", "##### cue server:"+GET_JSON_URL+"?timestamp="+formatDate.format(date));
        // The request timestamp is the current local time in the same pattern that the response's
        // updated_at is parsed with.
        loader.execute(new String[]{GET_JSON_URL+"?timestamp="+formatDate.format(date)});

    }

    /**
     * パラメータをセットする
     */
    public void chkVastParam(){

        //時間取得
        JsonFetchTask.JsonFetchListener callback = new JsonFetchTask.JsonFetchListener() {
            @Override
            public void onStart() {
                //非同期処理開始前に呼ばれる
            }

            @Override
            public void onResult(JSONObject data) {

                // With no response, the defaults are applied: DF_MID_PARAM for the midroll
                // parameters, and 1 and 60 seconds for the prefetch bounds.
                if(data==null){
                    //  変動環境対応用のVASTパラメータの初期設定　直貼り
                    Log.i("ImaExample", "##### データなし @ GET_JSON_URL_VAST_PARAM  ##### ");
                    setVastInit("");
                    return;
                }

                try {
                    //  変動環境対応用のVASTパラメータの初期設定
                    String _vastIDParam = data.getString("pm_param");
                    String prefMinStr = data.getString("pref_min");
                    String prefMaxStr = data.getString("pref_max");

                    // An empty string keeps the current bound. A non-numeric one throws a
                    // NumberFormatException, which is caught below; a bound parsed before the
                    // failure stays set.
                    if(!prefMinStr.equals("")) {
                        prefMin = Integer.parseInt(prefMinStr);
                    }

                    if(!prefMaxStr.equals("")) {
                        prefMax = Integer.parseInt(prefMaxStr);
                    }

                    setVastInit(_vastIDParam);
                }
                catch (JSONException e) {
                    //  変動環境対応用のVASTパラメータの初期設定　直貼り
                    setVastInit("");
                    e.printStackTrace();
                    Log.i("ImaExample", "#####!!!!! JSONException !!!!!! データを取得できませんでした。");
                }
                catch (Exception e){
                    //  変動環境対応用のVASTパラメータの初期設定　直貼り
                    setVastInit("");
                    Log.i("ImaExample", "##### Error @ JSONSampleActivity ##### error:"+e.getMessage());
                }
            }

            @Override
            public void onProgress(int progress) {
                //非同期処理中に定期的に呼ばれる
            }

            @Override
            public void cancel() {
                //非同期処理がキャンセルされたときに呼ばれる
            }
        };

        JsonFetchTask loader = new JsonFetchTask(callback);

        // Unlike the schedule check, this request is stamped with the fixed instant Date(0)
        // instead of the current time.
        Date date = new Date(0);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");

        Log.i("ImaExample", "##### VAST_PARAM server:" + GET_JSON_URL_VAST_PARAM + "?timestamp="+formatDate.format(date));
        loader.execute(new String[]{GET_JSON_URL_VAST_PARAM+"?timestamp="+formatDate.format(date)});
    }

    /**
     * Applies the midroll parameters, using DF_MID_PARAM when the string is empty, and replaces a
     * zero bound with its default. A bound the server set to a non-zero value is kept as it is.
     */
    private void setVastInit( String pString ) {

        if(pString.equals("")){
            pString = DF_MID_PARAM;
        }

        setAdTagUrlMidParam(pString);

        // lib-player 接続プリフェッチ設定の初期値
        if(prefMin == 0){
            prefMin = DF_PREF_MIN;
        }

        if(prefMax==0){
            prefMax = DF_PREF_MAX;
        }
    }

    public void stopTimmer(){

        Log.i("ImaExample", " ★★★★★★★★★★ STOP ★★★★★★★★★★ ");
        _handler.removeCallbacks(_runnable);
        // This clears every callback and message queued on _handler, not only _runnable, and
        // leaves the prefetch timer on _handlerPre running.
        _handler.removeCallbacksAndMessages(null);
    }

    public void stopTimmerPreFetch() {
        Log.i("ImaExample", " ★★★★★★★★★★ STOP PreFetch ★★★★★★★★★★ ");
        // This drops any pending insertAdTag, so a prefetch waiting for its random delay never
        // sends its request.
        _handlerPre.removeCallbacksAndMessages(null);
    }
}
