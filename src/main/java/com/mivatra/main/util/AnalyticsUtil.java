/*
 * A singleton that sends "pv" events to the analytics tracker. trackOpen, trackWithFunction,
 * trackActionWithParams and trackNotificationOpen all lead to trackAction2. That method drops a
 * null context or a repeat of the current content type, maps the resource ID to a TrackActionType
 * and stores it as currentActionType. It then builds page, device, user-agent and app-version
 * parameters plus a "cp" JSON object with visit time, launch type and a one-shot login flag.
 * trackUrlState builds the same kind of event from a URL, using the context stored by setContext.
 * Shared state is currentActionType, loginPending and the cached userAgent.
 */
package com.mivatra.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.mivatra.R;
import com.mivatra.main.value.TrackActionFunctionType;
import com.mivatra.main.value.TrackActionType;
import com.valvilio.tech.mobile.analytics.DeliveryStrategy;
import com.valvilio.tech.mobile.analytics.RatTracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析ユーティリティ.
 */
public class AnalyticsUtil {

  /**
   * このクラスのシングルトンインスタンス.
   */
  private static AnalyticsUtil instance;

  /**
   * ユーザーエージェント.
   */
  protected String userAgent = "";

  /**
   * ログイン遷移保留.
   * ログインアクション後にログイン遷移をトラッキングします。
   */
  private boolean loginPending = false;
  /**
   * コンテキスト.
   */
  private Context context;
  /**
   * トラッキングするアクション.
   */
  protected TrackActionType currentActionType = null;

  /**
   * コンストラクタ.
   */
  private AnalyticsUtil() {
    // The first instance created becomes the singleton. getInstance constructs a new one only
    // while none is stored.
    if (instance == null) {
      instance = this;
    }

  }

  /**
   * インスタンスを取得する.
   *
   * @return ユーティリティのインスタンス
   */
  public static AnalyticsUtil getInstance() {
    return instance != null ? instance : new AnalyticsUtil();
  }

  /**
   * 値が空の場合は "Unknown" を返す.
   */
  private static String valueOrUnknown(String value) {
    // For example, an empty carrier name is sent as "Unknown".
    if (value == null || value.isEmpty()) {
      return "Unknown";
    }
    return value;
  }

  /**
   * アプリバージョン名を取得する.
   *
   * @param context コンテキスト
   * @return　バージョン名
   */
  protected String getAppVersion(Context context) {
    PackageManager pm = context.getPackageManager();
    String version = "";
    try {
      // If the package lookup fails, this returns an empty string, which callers send as
      // "Unknown".
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      version = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * キャリア名を取得する.
   *
   * @param context コンテキスト
   * @return キャリア名
   */
  protected String getCarrierName(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getNetworkOperatorName();
  }

  /**
   * 解析パラメータを構築する.
   *
   * @param context コンテキスト
   * @param action  アクションタイプ
   * @param func    実行機能
   * @return パラメーター
   */
  protected HashMap<String, Object> buildParams(Context context, TrackActionType action,
                                                TrackActionFunctionType func) {
    LogUtil.logInfoWithTag("DEBUG\u00a0AnalyticsUtil",
        " trackAction() actionName:" + action.actionName + ", pageGroup:" + action.pageGroup
            + ", pageName:" + action.pageName);

    // The version is read once and used for both app_ver and the launch-type check.
    String appVersion = getAppVersion(context);
    HashMap<String, Object> params = new HashMap<>();
    // 画面名
    params.put("pgn", valueOrUnknown(action.pageName));
    // 画面グループ名
    params.put("pgt", valueOrUnknown(action.pageGroup));
    // ユーザエージェント
    params.put("ua", getUserAgent(context));
    // 機種
    params.put("model", valueOrUnknown(Build.MODEL));
    // プラットフォーム(OS)バージョン
    params.put("mos", "Android " + valueOrUnknown(Build.VERSION.RELEASE));
    // キャリア名
    params.put("mcn", valueOrUnknown(getCarrierName(context)));
    // アプリバージョン
    params.put("app_ver", valueOrUnknown(appVersion));

    // If any put throws, "cp" is left out and the other parameters are still returned.
    try {
      JSONObject jParam = new JSONObject();
      // トラッキング日時
      jParam.put("usr.VisitTime", currentTimeString());

      // Only actions flagged containLaunch check the launch type. The check writes the stored
      // version, so it is not read-only.
      if (action.containLaunch) {
        // インストール状態
        LaunchType launchType = recordLaunchType(context, appVersion);
        if (launchType != null) {
          jParam.put(launchType.key, launchType.value);
        }
      }

      // ログイン成功
      if (loginPending) {
        jParam.put("app.Event.Login", "login");
        // The login event goes only on the first action built after setLoginPending, and the flag
        // is then cleared.
        loginPending = false;
      }

      params.put("cp", jParam);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return params;
  }

  /**
   * 起動処理実行タイプを記録する.
   */
  protected LaunchType recordLaunchType(Context context, String appVersion) {
    // "0" means no version has been stored yet. On the first run, version A is stored and the
    // result is Install. Later runs with A give Launch. A run with version B stores B and gives
    // Update.
    SharedPreferences prefs = context.getSharedPreferences("sc_setting", Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEd = prefs.edit();
    String key = "version";
    String value = "0";
    String preVersion = prefs.getString(key, value);

    LaunchType type;
    if (preVersion.equals(value)) {
      prefsEd.putString(key, appVersion);
      type = LaunchType.Install;
    } else if (preVersion.equals(appVersion)) {
      type = LaunchType.Launch;
    } else {
      prefsEd.putString(key, appVersion);
      type = LaunchType.Update;
    }

    // commit writes synchronously, so the next check sees the stored version. It also runs in the
    // Launch case, when nothing has changed.
    prefsEd.commit();

    return type;
  }

  /**
   * アプリの起動状態
   */
  enum LaunchType {
    /**
     * インストール.
     */
    Install("app.Event.Install", "install"),

    /**
     * 起動のみ.
     */
    Launch("app.Event.Launch", "launch"),

    /**
     * 更新.
     */
    Update("app.Event.Update", "update");

    LaunchType(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * 記録キー.
     */
    public String key;

    /**
     * 記録値.
     */
    public String value;
  }

  /**
   * 現在時刻からタイムスタンプを取得する.
   *
   * @return タイムスタンプ
   */
  protected String currentTimeString() {
    // Builds "yyyy/MM/dd HH:mm" in the default time zone, adding a leading "0" to any part below
    // 10. For example, month 3 becomes "03" and minute 5 becomes "05".
    final Calendar c = Calendar.getInstance(TimeZone.getDefault());
    Date date = new Date();
    c.setTime(date);

    final int year = c.get(Calendar.YEAR);
    // Calendar months are zero-based, so 1 is added.
    final int month = c.get(Calendar.MONTH) + 1;
    final int day = c.get(Calendar.DAY_OF_MONTH);
    final int hour = c.get(Calendar.HOUR_OF_DAY);
    final int minute = c.get(Calendar.MINUTE);

    return String.format("%s%s/%s%s/%s%s %s%s:%s%s",
        "", year,
        month < 10 ? "0" : "", month,
        day < 10 ? "0" : "", day,
        hour < 10 ? "0" : "", hour,
        minute < 10 ? "0" : "", minute
    );
  }

  /**
   * 指定されたコンテントタイプに対応する {@link TrackActionType} を探す.
   *
   * @param contentType コンテントタイプ
   * @return アクションタイプ
   */
  protected TrackActionType findActionType(int contentType) {
    // Returns the first TrackActionType whose equalType matches, or null if none does, which makes
    // trackAction2 stop.
    TrackActionType result = null;
    for (TrackActionType actionType : TrackActionType.values()) {
      if (actionType.equalType(contentType)) {
        result = actionType;
        break;
      }
    }

    return result;
  }

  /**
   * ユーザエージェントを取得する.
   *
   * @param context コンテキスト
   * @return ユーザエージェント
   */
  protected String getUserAgent(Context context) {
    // The user agent is read from a WebView only once and then cached. Each call adds the package
    // name and version name to the end.
    if (userAgent == null || userAgent.isEmpty()) {
      WebView view = new WebView(context);
      userAgent = view.getSettings().getUserAgentString();
    }
    return userAgent + " At EaglesApp-" + context.getPackageName() + "/"
        + AppHelper.getInstance().getVersionName(context);
  }

  /**
   * 現在のアクション種類をリセットする.
   */
  public void resetActionType() {
    // Clearing the current type means the next trackAction2 for the same content type is not
    // skipped as a repeat.
    currentActionType = null;
  }

  /**
   * コンテキストをセットする.
   *
   * @param context コンテキスト
   */
  public void setContext(Context context) {
    // trackUrlState uses this stored context, so it must be set before URLs are tracked.
    this.context = context;
  }

  /**
   * コンテキストを開放する.
   *
   * @param context コンテキスト
   */
  public void releaseContext(Context context) {

  }

  /**
   * 現在のアクションを取り消す.
   *
   * @param context コンテキスト
   */
  public void clearCurrentAction(Context context) {
    currentActionType = null;
  }

  /**
   * ログイン遷移をトラッキングするように設定される.
   * ログインアクション後にログイン遷移をトラッキングする.
   */
  public void setLoginPending() {
    // ログイン遷移をトラッキングするように設定する
    loginPending = true;
  }

  /**
   * 画面遷移をトラッキングする.
   *
   * @param context コンテキスト
   * @param type    遷移先画面のコンテンツ種別
   */
  public void trackOpen(Context context, int type) {
    // Tracks with the Open function and no extra parameters.
    trackWithFunction(context, type, TrackActionFunctionType.Open);
  }

  /**
   * 画面遷移実行をトラッキングする.
   *
   * @param context コンテキスト
   * @param type    遷移先画面のコンテンツ種別
   * @param func    遷移タイプ
   */
  public void trackWithFunction(Context context, int type, TrackActionFunctionType func) {
    trackAction2(context, type, func, null);

  }

  /**
   * アクションをトラッキングする.
   *
   * @param context コンテキスト
   * @param cont    アクションを実行したコンテンツの種別
   * @param func    アクション実行の種類
   * @param dict    アクション実行に付随するパラメータ
   */
  public void trackAction2(Context context, int cont, TrackActionFunctionType func,
                           Map<String, Object> dict) {
    LogUtil.logInfoWithTag("DEBUG\u00a0AnalyticsUtil", "trackAction()");

    // A null context tracks nothing and leaves currentActionType unchanged.
    if (context == null) {
      return;
    }

    // 同一のアクションをスキップする
    if (currentActionType != null && (currentActionType.contentType == cont
                                      && cont != TrackActionType.EagleCh.contentType
                                      && cont != TrackActionType.SelectLogin.contentType)) {
      // Tracking the same content type twice in a row sends only one event, except for the two
      // types listed, which are sent every time.
      return;
    }

    // cont must be a string resource ID, because it is turned into text here before the type
    // lookup.
    String cont_name = context.getString(cont);
    LogUtil.logInfoWithTag("DEBUG\u00a0AnalyticsUtil", " trackAction() cont:" + cont_name);
    LogUtil.logInfo(cont_name);

    TrackActionType action = findActionType(cont);
    // An unknown type returns before currentActionType changes, so the repeat check still compares
    // against the last tracked action.
    if (action == null) {
      return;
    }
    // 現在のアクション種類を保持する
    currentActionType = action;

    // Building the parameters uses up the pending login flag.
    final HashMap<String, Object> params = buildParams(context, action, func);

    // 付属データが存在する場合はパラメータに追加する
    if (dict != null) {
      // Caller entries are added last, so they replace built ones with the same key. For example,
      // a "pgn" in dict replaces the page name.
      params.putAll(dict);
    }
    RatTracker.createEvent("pv", params).track();
    Log.d("RatTracker", "trackAction: " + params);
  }

  /**
   * アクションをトラッキングする.
   *
   * @param context コンテキスト
   * @param cont    アクションを実行したコンテンツの種別
   * @param dict    アクション実行に付随するパラメータ
   */
  public void trackActionWithParams(Context context, int cont, Map<String, Object> dict) {
    trackAction2(context, cont, TrackActionFunctionType.Open, dict);

  }

  /**
   * 通知タイトルに応じたタイトルを元に通知をトラッキングする.
   *
   * @param context コンテキスト
   * @param title   通知タイトル
   */
  public void trackNotificationOpen(Context context, String title) {
    if (title == null) {
      return;
    }

    // 0 means the title matched none of the selector keys. The keys are checked in order and the
    // first match wins.
    int type = 0;
    if (title.equals(context.getString(R.string.selector_key_home))) {
      type = TrackActionType.NotificationPushHome.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_stadium))) {
      type = TrackActionType.NotificationPushNavi.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_plan))) {
      type = TrackActionType.NotificationPushPlan.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_mypage))) {
      type = TrackActionType.NotificationPushMyPage.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_mymemory))) {
      type = TrackActionType.NotificationPushMyMemoryMore.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_mission))) {
      type = TrackActionType.NotificationPushMission.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_boat_race))) {
      type = TrackActionType.NotificationPushBoatrace.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_coupon))) {
      type = TrackActionType.NotificationPushCouponList.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_information))) {
      type = TrackActionType.NotificationPushInfoList.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_myhero_change))) {
      type = TrackActionType.NotificationPushMyHeroRegister.contentType;
    } else if (title.equals(context.getString(R.string.selector_key_event_info))) {
      type = TrackActionType.NotificationPushEventList.contentType;
    }
    if (type == 0) {
      return;
    }
    // If this type is already current, the event is skipped as a repeat. The reset that follows
    // keeps the notification's type from blocking the next action of that type.
    trackOpen(context, type);
    // 現在のアクション種類をリセットする
    resetActionType();
  }

  /**
   * Web URLをトラッキングする.
   *
   * @param urlString URL文字列
   */
  public void trackUrlState(String urlString) {
    LogUtil.logInfoWithTag("DEBUG\u00a0AnalyticsUtil", "trackState() urlString:" + urlString);

    // A blank page is not tracked, and a malformed URL is logged and dropped.
    if (urlString.equals("about:blank")) {
      return;
    }

    URL url = null;
    try {
      url = new URL(urlString);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return;
    }

    String group = url.getHost();
    String file = url.getFile();
    // The page name is the host plus the path, with any query removed. For example, host "h" and
    // file "/p?q=1" give "h/p".
    String name = group + file;
    String[] temp = name.split("\\?");
    if (temp.length > 1) {
      name = temp[0];
    }

    // This uses the context stored by setContext, not a parameter.
    String appVersion = getAppVersion(context);

    HashMap<String, Object> params = new HashMap<>();

    LogUtil.logInfoWithTag("DEBUG\u00a0AnalyticsUtil", " trackState() name:" + name + ", group:"
                                                  + group);

    // 画面名
    params.put("pgn", name);
    // 画面グループ名
    params.put("pgt", group);
    // ユーザエージェント
    params.put("ua", getUserAgent(context));
    // 機種
    params.put("model", valueOrUnknown(Build.MODEL));
    // プラットフォーム(OS)バージョン
    params.put("mos", "Android " + valueOrUnknown(Build.VERSION.RELEASE));
    // キャリア名
    params.put("mcn", valueOrUnknown(getCarrierName(context)));
    // アプリバージョン
    params.put("app_ver", valueOrUnknown(appVersion));
    // トラッキング日時
    try {
      JSONObject jParam = new JSONObject();

      jParam.put("usr.VisitTime", currentTimeString());
      params.put("cp", jParam);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Unlike trackAction2, this does not check for repeats and does not change currentActionType
    // or loginPending.
    RatTracker.createEvent("pv", params).track();
    Log.d("RatTracker", "trackAction: " + params);
  }

  /**
   * 画面の再開. Page views and sessions are tracked by the analytics module's own activity
   * lifecycle observer, so there is nothing more to send here.
   */
  public void trackResume(Context context) {
  }

  /**
   * 画面の停止. See trackResume.
   */
  public void trackPause(Context context) {
  }

  /**
   * 送信. Has the analytics module deliver its queued events without its batching delay. The
   * module builds a tracked event on a background coroutine, so the event tracked just before
   * may not be queued yet: a single delivery now could miss it, while the no-delay strategy
   * delivers each event within a moment of its queueing.
   */
  public void dispatch() {
    RatTracker tracker = RatTracker.Companion.getInstance();
    // If the tracker instance is not available, nothing changes.
    if (tracker != null) {
      tracker.getEventDelivery().setDeliveryStrategy(DeliveryStrategy.NO_DELAY);
    }
  }
}
