/*
 * Runs IMA SDK ads around a content player: it builds preroll, midroll and postroll ad tag URLs,
 * requests them through one AdsLoader, and pauses or resumes content through the playback helper
 * as ad events arrive. For HLS content (a path ending in .m3u8), a 5-second repeating checker
 * polls a JSON server for the next midroll time. When that time is reached, it either starts an
 * already prefetched AdsManager or requests a midroll at once. After a preroll error or after all
 * ads complete, a midroll is prefetched after a random delay between prefetchMin and prefetchMax
 * seconds. The flags midrollPending and prefetchPending, the cached nextAdTime, adPodIndex and the
 * single live adsManager are shared across these callbacks, which all run on the main thread. The
 * content URL must be set before startPlayback, because isHlsContent reads it.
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

public class VideoAdController
        implements
        AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener, VideoPlayerWithAdPlayback.OnContentCompleteListener {

    private VideoPlayerWithAdPlayback playbackHelper;
    private AdDisplayContainer adDisplayContainer;
    private AdsLoader adsLoader;
    private ImaSdkFactory adsSdkProvider;
    private AdsManager adsManager;
    /**
     * Query fragment inserted into midroll tags. It stays null until the server fetch started in
     * the constructor reports back, and getMidrollTag substitutes a default until then.
     */
    private String vastParams;
    // -- pre fetch params
    private int prefetchMin = 0;
    /**
     * Prefetch delay bounds in whole seconds. Zero means not set, and applyVastParams then
     * replaces it with 1 or 60.
     */
    private int prefetchMax = 0;
    // -- ad server params.
    private String adServerBase = "https://pubads.g.doubleclick.net/gampad/";
    /**
     * Ad unit path prepended to every tag's position-specific path; adTagSuffix and extraParams
     * are appended after it.
     */
    private String adPathPrefix = "ads?sz=640x360&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT/SP/All/";
    private String adTagSuffix = "&nofb=1&impl=s&gdfp_req=1&env=vp&output=xml_vast3&ad_rule=0&"
            + "unviewed_position_start=1&description_url=http%3A%2F%2Fwww.video-site.example%2Findex2.php&correlator=[timestamp]&hl=ja&url=[referrer_url]";
    private String extraParams = "";
    // -- ad request params.
    private Handler prefetchHandler = new Handler();
    /**
     * Separate from prefetchHandler, so stopTimers clears only the midroll checker and
     * stopPrefetch clears only pending prefetches.
     */
    private Handler midrollHandler = new Handler();
    private Runnable midrollChecker;
    /**
     * The checker reposts itself only while this is true; pausePlayback clears it to end the
     * polling loop.
     */
    private boolean midrollCheckEnabled;
    /**
     * Set by the tag builders to the most recently requested slot; onAdError reads it to choose
     * its recovery.
     */
    private String adPosition = ""; // PRE/MIDDLE/POST
    /**
     * True once a midroll has been triggered for the current cue, so later polls cannot trigger it
     * again; cleared on resume, ad error or a prefetched load.
     */
    private boolean midrollPending;
    /**
     * Cached cue time from the server; while it is non-null, polls compare against it instead of
     * parsing a new one.
     */
    private Calendar nextAdTime;
    /**
     * Pod number sent in midroll tags; reset to 1 by preroll and postroll tags and incremented
     * after each midroll request.
     */
    private int adPodIndex;
    /**
     * True while a prefetched midroll is loading or waiting, which makes the LOADED event hold the
     * ad instead of starting it.
     */
    private boolean prefetchPending;

    /**
     * The checker is created here but not posted; resumePlayback and the ad callbacks post it.
     * fetchVastParams runs asynchronously, so the prefetch bounds stay at 0 until its result
     * arrives.
     */
    public VideoAdController(Context context,
            VideoPlayer videoPlayer,
            ViewGroup adUiContainer) {
        // 初期化
        this.playbackHelper = new VideoPlayerWithAdPlayback(videoPlayer, adUiContainer);
        this.playbackHelper.init();
        this.playbackHelper.setOnContentCompleteListener(this);
        // 言語を日本語に
        ImaSdkSettings settings = new ImaSdkSettings();
        settings.setLanguage("ja");
        // 各リスナーセット
        this.adsSdkProvider = ImaSdkFactory.getInstance();
        this.adsLoader = adsSdkProvider.createAdsLoader(context, settings);
        this.adsLoader.addAdErrorListener(this);
        this.adsLoader.addAdsLoadedListener(this);
        // ミッドロールチェックタイマー作成
        this.midrollCheckEnabled = true;
        this.midrollChecker = new Runnable() {
            @Override
            public void run() {
                Log.i("ImaExample", "##### isTimeOk @ VideoPlayerController : " + midrollCheckEnabled);
                if (midrollCheckEnabled) {
                    checkMidrollPosition();
                    // checkMidrollPosition only starts an async fetch, so this repost happens
                    // first. If the result triggers a midroll, its stopTimers call later removes
                    // the reposted run.
                    midrollHandler.postDelayed(this, 5000);
                }
            }
        };
        this.midrollPending = false;
        this.nextAdTime = null;
        this.adPodIndex = 1;
        fetchVastParams();
        prefetchPending = false;
    }

    /**
     * Does nothing when an AdsManager still exists or when the content is not HLS. Example with
     * the defaults 1 and 60: range is 59, nextInt gives 0 to 58, so the delay is 1000 to 59000 ms.
     * When max is not above min, the delay is exactly min seconds.
     */
    private void schedulePrefetch() {
        if(adsManager == null && isHlsContent()){
            prefetchPending = true;
            int range = prefetchMax - prefetchMin;
            int rand = range > 0 ? new Random().nextInt(range) : 0;
            int prefetchTimeout = ((rand + prefetchMin) * 1000);
            Log.i("ImaExample", "PreFetch : "+prefetchMin+" ～ "+prefetchMax+" : "+prefetchTimeout+ " msec後");
            // プレロードタイマー開始
            this.prefetchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    insertMidrollTag();
                }
            }, prefetchTimeout);
        }
    }

    /**
     * Each request gets a fresh display container bound to the helper's ad player and UI
     * container. The answer arrives later through onAdsManagerLoaded or onAdError. The content
     * progress provider lets the SDK see the content position.
     */
    private void requestAds(String adTagUrl) {
        Log.i("ImaExample", "##### requestAds @ VideoPlayerController #####");

        // 広告表示用コンテナ作成
        this.adDisplayContainer = adsSdkProvider.createAdDisplayContainer();
        this.adDisplayContainer.setPlayer(this.playbackHelper.getVideoAdPlayer());
        this.adDisplayContainer.setAdContainer(this.playbackHelper.getAdUiContainer());

        // 広告リクエストオブジェクト作成
        AdsRequest adsRequest = adsSdkProvider.createAdsRequest();

        // 広告タグのURLを指定
        adsRequest.setAdTagUrl(adTagUrl);

        // 広告を掲載するビューを設定する
        adsRequest.setAdDisplayContainer(adDisplayContainer);

        // 広告リクエストのコンテキストを設定する
        adsRequest.setContentProgressProvider(this.playbackHelper.getContentProgressProvider());

        Log.i("ImaExample", "##### requerst!! requestAds @ VideoPlayerController #####");

        this.adsLoader.requestAds(adsRequest);
    }

    /**
     * An empty string, sent for a missing or failed server response, falls back to the default
     * parameter string. Bounds left at 0 get the 1 and 60 second defaults, while bounds already
     * parsed from the server are kept.
     */
    private void applyVastParams(String strVastParam){
        if(strVastParam.equals("")){ // JSONが取れなかった時の為のデフォルト値
            strVastParam = "&pmnd=0&pmxd=60000&pmad=4";
        }
        setVastParams(strVastParam);

        if(prefetchMin == 0){ // 未設定時のデフォルト値
            prefetchMin = 1;
        }
        if(prefetchMax == 0){ // 未設定時のデフォルト値
            prefetchMax = 60;
        }
    }

    /**
     * Throws if no content path has been set, because endsWith is called on it directly.
     */
    private boolean isHlsContent(){
        String contentURL = this.playbackHelper.getContentVideoPath();
        Log.i("ImaExample", "### contents url: " + contentURL);
        if(contentURL.endsWith(".m3u8")) {
            return true;
        } else {
            return false;
        }
    }

    /*** 広告タグ ***/
    public String getVodPreRollTag() {
        this.adPodIndex = 1; // 1 PODのみ
        this.adPosition = "PRE";
        String url = this.adServerBase
                + this.adPathPrefix
                + "AppVodAndroid/PreRoll&vpos=preroll"
                + this.adTagSuffix
                + this.extraParams;
        Log.i("ImaExample", "##### getAdTagUrlVodPre @ VideoPlayerController ##### url:" + url);
        return url;
    }
    /**
     * The current adPodIndex is used both as pod and as mridx; insertMidrollTag increments it only
     * after this URL is built, so the first midroll sends pod=1&mridx=1 and the next sends 2.
     */
    public String getMidrollTag() {
        this.adPosition = "MIDDLE"; // ミッドロールのURL
        String url = this.adServerBase
                + "live/"
                + this.adPathPrefix
                + "AppInStreamAndroid/MidRoll&vpos=midroll&pod="
                + this.adPodIndex + "&mridx=" + this.adPodIndex
                + (this.vastParams != null ? this.vastParams : "&pmnd=0&pmxd=60000&pmad=4")
                + this.adTagSuffix
                + this.extraParams;
        Log.i("ImaExample", "##### getAdTagUrlMid @ VideoPlayerController ##### cnt:"
                + this.adPodIndex + " url:" + url);
        return url;
    }
    public String getPreRollLiveTag() {
        this.adPodIndex = 1; // 1 PODのみ
        this.adPosition = "PRE";
        String url = this.adServerBase
                + "live/"
                + this.adPathPrefix
                + "AppInStreamAndroid/PreRoll&vpos=preroll"
                + this.adTagSuffix
                + this.extraParams;
        Log.i("ImaExample", "##### getAdTagUrlInStreamPre @ VideoPlayerController ##### url:" + url);
        return url;
    }

    public String getPostRollVodTag() {
        this.adPodIndex = 1; // 1 PODのみ
        this.adPosition = "POST"; // ポストロールのURL
        String url = this.adServerBase
                + this.adPathPrefix
                + "AppVodAndroid/PostRoll&vpos=postroll"
                + this.adTagSuffix
                + this.extraParams;
        Log.i("ImaExample", "##### getAdTagUrlVodPost @ VideoPlayerController ##### url:" + url);
        return url;
    }

    /**
     * The loader is told that content is complete before the midroll request. adPosition becomes
     * MIDDLE through getMidrollTag, so an error on this request restarts the checker.
     */
    public void insertMidrollTag(){
        Log.i("ImaExample", "##### insertAdTag @ VideoPlayerController #####");
        this.adsLoader.contentComplete();
        requestAds(getMidrollTag());
        this.adPodIndex++;
    }

    /**
     * Clearing nextAdTime forces a fresh cue fetch after resume. Both handlers are emptied, so no
     * poll or prefetch fires while paused. The ad is paused only if one is on screen.
     */
    public void pausePlayback() {
        Log.i("ImaExample", "##### pause @ VideoPlayerController #####");

        this.midrollCheckEnabled = false;
        this.nextAdTime = null;
        stopTimers();
        stopPrefetch();

        this.playbackHelper.savePosition();

        if (this.adsManager != null && this.playbackHelper.getIsAdDisplayed()) {
            this.adsManager.pause();
        }
    }

    public void startPlayback() {
        Log.i("ImaExample", "##### play @ VideoPlayerController #####");
        // Clearing prefetchPending makes the preroll's LOADED event start the ad immediately
        // instead of holding it.
        if(isHlsContent()) {
            this.prefetchPending = false;
            requestAds(getPreRollLiveTag());
        }else {
            requestAds(getVodPreRollTag());
        }
    }

    public void resumePlayback() {
        Log.i("ImaExample", "##### resume @ VideoPlayerController #####");

        this.playbackHelper.restorePosition();

        // While an ad is showing, only the flag is re-enabled here and the checker is not posted.
        // Otherwise the pending midroll is cleared and, for HLS, one checker run is scheduled 5
        // seconds out; removeCallbacks before postDelayed keeps a single pending run.
        if (this.adsManager != null && this.playbackHelper.getIsAdDisplayed()) {
            this.adsManager.resume();
            if(isHlsContent()) {
                this.midrollCheckEnabled = true; // 広告再開時からタイマーON
            }
        } else {
            this.midrollPending = false;
            // ミッドロールチェックタイマー止める。
            stopTimers();
            if(isHlsContent()) {
                // ミッドロールチェックタイマー開始。
                this.midrollCheckEnabled = true;
                this.midrollHandler.removeCallbacks(midrollChecker);
                this.midrollHandler.postDelayed(midrollChecker, 5000);
            }
        }
    }

    public void setVastParams(String params) {
        this.vastParams = params;
    }

    public void setContentUrl(String contentUrl) {
        Log.i("ImaExample", "##### setContentVideo @ VideoPlayerController #####");
        this.playbackHelper.setContentVideoPath(contentUrl);
    }

    public void stopTimers(){
        Log.i("ImaExample", " ★★★★★★★★★★ STOP ★★★★★★★★★★ ");
        // ミッドロールチェックタイマー止める。
        this.midrollHandler.removeCallbacks(this.midrollChecker);
        // Passing null removes every callback and message on this handler, not only the checker.
        this.midrollHandler.removeCallbacksAndMessages(null);
    }

    public void stopPrefetch(){
        Log.i("ImaExample", " ★★★★★★★★★★ STOP PreFetch ★★★★★★★★★★ ");
        this.prefetchHandler.removeCallbacksAndMessages(null);
    }

    /**----------------------------------------------------------------------------------------
     *                                        events
     * ----------------------------------------------------------------------------------------
     */

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.i("ImaExample", "##### onAdsManagerLoaded @ VideoPlayerController #####");
        // Only one AdsManager is kept, so the previous one is destroyed before the new one takes
        // its events. After init, the LOADED case in onAdEvent decides whether to start it.
        if (this.adsManager != null) {
            this.adsManager.destroy();
        }
        this.adsManager = adsManagerLoadedEvent.getAdsManager();
        this.adsManager.addAdErrorListener(this);
        this.adsManager.addAdEventListener(this);
        this.adsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e("ImaExample", "Ad Error: " + adErrorEvent.getError().getMessage());
        // Content resumes whatever slot failed; only HLS streams get a recovery step. A failed
        // preroll drops its manager so that schedulePrefetch, which needs adsManager to be null,
        // can prefetch a midroll. A failed midroll restarts polling after 5 seconds.
        this.playbackHelper.resumeContentAfterAdPlayback();
        this.midrollPending = false;

        stopTimers();
        if(isHlsContent()) {
            if (this.adPosition == "PRE") {
                if (this.adsManager != null) {
                    this.adsManager.destroy();
                    this.adsManager = null;
                }
                schedulePrefetch();
            } else if (this.adPosition == "MIDDLE") {
                // ミッドロールチェックタイマー開始。
                this.midrollHandler.removeCallbacks(midrollChecker);
                this.midrollHandler.postDelayed(midrollChecker, 5000);
            }
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i("ImaExample", "Event: " + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                // A prefetched midroll stays loaded but unstarted; polling restarts so that
                // checkMidrollPosition can start it when the cue time arrives.
                if(this.prefetchPending){
                    // 先読みを行った時はここでは再生しない
                    this.midrollPending = false;
                    // ミッドロールチェックタイマー止める。
                    stopTimers();
                    if(isHlsContent()) {
                        // ミッドロールチェックタイマー開始。
                        this.midrollHandler.removeCallbacks(midrollChecker);
                        this.midrollHandler.postDelayed(midrollChecker, 5000);
                    }
                }else {
                    this.adsManager.start();
                }
                break;
            case CONTENT_PAUSE_REQUESTED:
                this.playbackHelper.pauseContentForAdPlayback();
                break;
            case CONTENT_RESUME_REQUESTED:
                this.playbackHelper.resumeContentAfterAdPlayback();
                break;
            // Destroying first sets adsManager to null, which schedulePrefetch requires before it
            // schedules the next midroll.
            case ALL_ADS_COMPLETED:
                // Release the ads manager so it does not receive any further callbacks.
                if(this.adsManager != null) {
                    this.adsManager.destroy();
                    this.adsManager = null;
                }
                schedulePrefetch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentComplete() {
        Log.i("ImaExample", "##### onContentComplete @ VideoPlayerController #####");
        // Called by the helper when content finishes; a VOD postroll is always requested here, for
        // HLS content too.
        this.adsLoader.contentComplete();
        requestAds(getPostRollVodTag());
    }

    /**----------------------------------------------------------------------------------------
     *                                        requests
     * ----------------------------------------------------------------------------------------
     */

    public void checkMidrollPosition() {

        JsonFetchTask task = new JsonFetchTask(new JsonFetchTask.JsonFetchListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                try {
                    // The cue time is parsed only when none is cached. A null result or an empty
                    // updated_at ends this poll without a change. A parse failure lands in the
                    // generic catch and schedules a prefetch.
                    if (nextAdTime == null) {
                        if (result == null) {
                            Log.i("ImaExample", "#####   データなし  ##### ");
                            return;
                        }

                        String strNextAdTime = result.getString("updated_at");
                        if (strNextAdTime.equals("")) {
                            Log.i("ImaExample", "#####   updateAtのデータなし  ##### ");
                            return;
                        }
                        // 次の広告時刻をパース
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
                        Date date = sdf.parse(strNextAdTime);
                        nextAdTime = Calendar.getInstance();
                        nextAdTime.setTime(date);
                    }

                    if (nextAdTime == null){
                        Log.i("ImaExample", "#####  nextAdTimeのデータなし  ##### ");
                        return;
                    }

                    Calendar today = Calendar.getInstance();
                    // These strings feed only the log line below.
                    String strActiveDateTime = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + " " + today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE) + ":" + today.get(Calendar.SECOND);
                    String strNextAdDateTime = nextAdTime.get(Calendar.YEAR) + "/" + (nextAdTime.get(Calendar.MONTH) + 1) + "/" + nextAdTime.get(Calendar.DAY_OF_MONTH) + " " + nextAdTime.get(Calendar.HOUR_OF_DAY) + ":" + nextAdTime.get(Calendar.MINUTE) + ":" + nextAdTime.get(Calendar.SECOND);

                    String debugPrefix = "";
                    // Calendar.compareTo compares instants: with now at 12:00:05 and a cue at
                    // 12:00:00, diff is positive and the midroll fires. With the cue at 12:00:10,
                    // diff is negative and the poll only logs.
                    int diff = today.compareTo(nextAdTime);
                    if (!midrollPending) {
                        if (diff >= 0) {
                            // The midroll is not triggered while an ad is on screen, so the cue
                            // stays cached and the next poll tries again. Once triggered, polling
                            // stops and the cache is cleared. A prefetched manager is started if
                            // there is one; otherwise any pending prefetch is cancelled and a
                            // midroll is requested now.
                            if (!playbackHelper.getIsAdDisplayed()) {
                                midrollPending = true;
                                // ミッドロールチェックタイマー止める。
                                stopTimers();
                                nextAdTime = null;
                                if (adsManager != null) {
                                    adsManager.start();
                                } else {
                                    stopPrefetch();
                                    insertMidrollTag();
                                }
                                prefetchPending = false;
                            }
                        } else {
                            midrollPending = false;
                            debugPrefix = "ミッドロールが予定されております";
                        }
                    }

                    Log.i("ImaExample", ">>>>> chkMidrollAdPosition @ VideoPlayerWithAdPlayback DATA: " + strActiveDateTime + " >>>>> " + strNextAdDateTime + " " + debugPrefix);

                } catch (JSONException e) {
                    // 例外処理
                    e.printStackTrace();
                    Log.i("ImaExample", "#####!!!!! JSONException !!!!!! データを取得できませんでした。");
                } catch (Exception e) {
                    Log.i("ImaExample", "##### Error @ JSONSampleActivity ##### error:" + e.getMessage());
                    schedulePrefetch();
                }
            }

            @Override
            public void cancel() {
            }
        });

        // イベント発火
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
        String strHttpUrl = "http://ad-config.example/ad_set/untime.php?timestamp=" + sdf.format(new Date());
        Log.i("ImaExample", "##### cue server:" + strHttpUrl);
        task.execute(strHttpUrl);
    }

    public void fetchVastParams() {
        JsonFetchTask task = new JsonFetchTask(new JsonFetchTask.JsonFetchListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.i("ImaExample", "##### データなし @ GET_JSON_URL_VAST_PARAM  ##### ");
                    applyVastParams("");
                } else {
                    try {
                        // A missing key throws JSONException and all three values fall back to
                        // defaults. A non-numeric bound throws NumberFormatException into the
                        // generic catch, and a minimum parsed before that failure is kept.
                        String strVastParam = result.getString("pm_param");
                        String strPrefetchMin = result.getString("pref_min");
                        String strPrefetchMax = result.getString("pref_max");

                        if(!strPrefetchMin.equals("")) {
                            prefetchMin = Integer.parseInt(strPrefetchMin);
                        }
                        if(!strPrefetchMax.equals("")) {
                            prefetchMax = Integer.parseInt(strPrefetchMax);
                        }

                        applyVastParams(strVastParam);
                    } catch (JSONException e) {
                        // 例外処理
                        applyVastParams("");
                        e.printStackTrace();
                        Log.i("ImaExample", "#####!!!!! JSONException !!!!!! データを取得できませんでした。");
                    } catch (Exception e) {
                        applyVastParams("");
                        Log.i("ImaExample", "##### Error @ JSONSampleActivity ##### error:" + e.getMessage());
                    }
                }

            }

            @Override
            public void cancel() { }
        });

        // イベント発火
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
        // Sends the epoch, formatted in the local zone, as the timestamp, while
        // checkMidrollPosition sends the current time to the same endpoint.
        String strHttpUrl = "http://ad-config.example/ad_set/untime.php?timestamp=" + sdf.format(new Date(0));
        Log.i("ImaExample", "##### VAST_PARAM server:" + strHttpUrl);
        task.execute(strHttpUrl);
    }

}
