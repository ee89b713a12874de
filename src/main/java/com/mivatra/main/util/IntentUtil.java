/*
 * Routes an incoming Intent to an in-app screen by reading its string extras. handleReceivedIntent
 * checks three kinds of extras in order: a "content" extra, then app-scheme or selector extras,
 * then mobile-order extras, and the first match picks the target. showContent branches again on
 * coupon, selector and op_url extras. Screens are opened through NavigationState events or
 * ContentNavigator, and unmatched intents go to NavigationState.readIntent.
 */
package com.mivatra.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivatra.R;
import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationState;

public class IntentUtil {
    private static IntentUtil instance = null;
    /**
     * Only the first constructed instance is stored, so getInstance returns that object from its
     * second call on.
     */
    private IntentUtil(){
        if (instance == null)
            instance = this;
    }
    public static IntentUtil getInstance() {
        if (instance == null)
            return new IntentUtil();
        return instance;
    }

    protected boolean isAppSchemeIntent(Intent intent) {
        try {
            String key = intent.getStringExtra("custom-selector");
            String url = intent.getStringExtra("custom-url");
            String notiUrl = intent.getStringExtra("notification_url");
            return ((url != null && url.startsWith("mivatra://")) ||
                    (notiUrl != null && notiUrl.startsWith("mivatra://")) ||
                    key != null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Presence of the key is enough, so a "content" extra holding null still routes to
     * showContentPage.
     */
    protected boolean hasContentExtra(Intent intent) {
        try {
            return intent.hasExtra("content");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches an action containing "mobileorder", or orderId and dialogType both present; orderId
     * alone is not enough.
     */
    protected boolean isMobileOrderIntent(Intent intent) {
        try {
            String action = intent.getStringExtra("action");
            String orderId = intent.getStringExtra("orderId");
            String dialogType = intent.getStringExtra("dialogType");
            return (
                    (action != null && action.contains("mobileorder")) ||
                    (orderId != null && dialogType != null)
                    );
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void showContent(Context context, Intent intent) {

        LogUtil.logInfoWithTag("DEBUG\u00a0IntentUtil", "_showContent()");
        // Visitors only trigger the R.string.log_regester event; returning here means rid is not
        // marked read and no content opens.
        if (UserModel.getInstance().getLoginType(context) == R.string.login_type_visitor) {
            NavigationState.getInstance().notifyEvent(R.string.log_regester);
            return;
        }

        String key = intent.getStringExtra("custom-selector");

        String url = intent.getStringExtra("custom-url");
        String coupon_code = intent.getStringExtra("coupon_code");
        String opUrl = intent.getStringExtra("op_url");
        String rid = intent.getStringExtra("rid");
        if (rid != null) {
            // 既読処理
            UserModel.getInstance().setReadPush(context, rid);
        }
        // Branches are tried in the order coupon_code, custom-selector, op_url; coupon_code's
        // value is not used, and the fixed coupon-list URL opens. These branches cast context to
        // Activity, so it must be one.
        if (coupon_code != null) {
            // クーポン一覧
            ContentNavigator.getInstance().startContentWithTitle   (
                    (Activity) context
                    , R.string.selector_key_coupon
                    , context.getString(R.string.content_coupon_list_url)
                    , "クーポン一覧"
            );

        } else if (key != null) {
            AnalyticsUtil.getInstance().trackNotificationOpen(context, key);
            ContentNavigator.getInstance().startContentByKey((Activity) context, key);
        } else if (opUrl != null) {
            ContentNavigator.getInstance().startContentWithTitle   (
                    (Activity) context
                    , R.string.selector_key_webview_b
                    , intent.getStringExtra("op_url"), intent.getStringExtra("op_url_title")
            );
        } else {
            NavigationState.getInstance().readIntent(context, intent);
        }
    }
    /**
     * The event name is built from content, e.g. "news" gives "main_content_news"; data is a
     * BundleData holding url, or null when url is null.
     */
    protected void showContentPage(String content, String url) {

        LogUtil.logInfoWithTag("DEBUG\u00a0IntentUtil", "_showContent()");
        WebViewFragment.BundleData data = null;
        if (url != null) {
            data = new WebViewFragment.BundleData();
            data.url = url;
        }
        NavigationState.getInstance().notifyNamedEventWithData("main_content_" + content, data);
    }

    protected void showMobileOrderPage(String orderId) {
        NavigationState.getInstance().notifyNamedEventWithData("main_content_mobileorder", orderId);
    }

    public void handleReceivedIntent(Context context, Intent intent) {
        LogUtil.logInfoWithTag("DEBUG\u00a0IntentUtil", "onReceive()");
        // An intent with both a content extra and custom-selector goes to showContentPage,
        // bypassing showContent's visitor check.
        if (hasContentExtra(intent)) {
            showContentPage(intent.getStringExtra("content"), intent.getStringExtra("url"));
        } else if (isAppSchemeIntent(intent)) {
            showContent(context, intent);
        } else if (isMobileOrderIntent(intent)) {
            showMobileOrderPage(intent.getStringExtra("orderId"));
        } else {
            NavigationState.getInstance().readIntent(context, intent);
        }
    }
}
