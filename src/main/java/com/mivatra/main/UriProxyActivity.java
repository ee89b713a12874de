package com.mivatra.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivatra.main.mission.MissionActivity;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.ContentNavigator;

import jp.co.valvilio.sdtd.user.LoginManager;

public class UriProxyActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the login started for mymemory, is handled. Content opens only if
        // LoginManager reports a signed-in user and the login type is SSO; unlike onCreate, no
        // NewMainActivity is started here.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            LoginManager lgm = LoginManager.getInstance();
            boolean isLoggedIn = lgm.isLoggedIn();
            int loginType = UserModel.getInstance().getLoginType(this);
            if (!isLoggedIn || loginType != R.string.login_type_sso) {
                finish();
                return;
            }

            ContentNavigator.getInstance().startContentByKey(this, getString(R.string.analytics_screen_my_memory));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Null when the intent has no data URI; each branch checks for that before calling
        // startsWith.
        String data = intent.getDataString();
        if (data != null && (data.startsWith(getString(R.string.earles_app_dia_base)) ||
                data.startsWith(getString(R.string.earles_app_cc_base)))) {
            // Reusing the incoming intent keeps its data, action and extras while changing only
            // the target class.
            intent.setClassName(this, NewMainActivity.class.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (data != null && data.startsWith("eagles://")) {
            Uri uri = Uri.parse(data);
            String host = uri.getHost();
            // A null host maps to "" and falls to the default branch, so it reaches
            // SplashActivity.
            switch (host == null ? "" : host) {
                case "mymemory":
                    LoginManager lgm = LoginManager.getInstance();
                    boolean isLoggedIn = lgm.isLoggedIn();
                    int loginType = UserModel.getInstance().getLoginType(this);
                    // The content is started first and NewMainActivity afterwards from the shared
                    // startActivity below; clearing the data stops NewMainActivity from receiving
                    // the link again.
                    if (isLoggedIn && loginType == R.string.login_type_sso) {
                        ContentNavigator.getInstance().startContentByKey(this, getString(R.string.analytics_screen_my_memory));
                        intent.setData(null);
                        intent.setClassName(this, NewMainActivity.class.getName())
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        // Returning skips the startActivity and finish at the end, keeping this
                        // activity alive to receive the login result.
                        startActivityForResult(lgm.newLoginIntent(), 1);
                        return;
                    }
                    break;
                case "plan":
                    ContentNavigator.getInstance().startContentByKey(this, "didTapPlan:");
                    intent.setData(null);
                    intent.setClassName(this, NewMainActivity.class.getName())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case "boatrace":
                    // Unlike most other hosts, this branch leaves the link data on the intent
                    // passed to SsoActivity.
                    ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_boat_race, null,
                            getString(R.string.analytics_screen_boat_race));
                    intent.setClassName(this, SsoActivity.class.getName())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case "mission":
                    intent.setData(null);
                    intent.setClassName(this, MissionActivity.class.getName())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case "fc-mypage":
                    // A missing "to" parameter maps to "", which matches no case; unmatched values
                    // likewise start no content, yet SsoActivity is still launched below.
                    String strTo = uri.getQueryParameter("to");
                    switch (strTo == null ? "" : strTo) {
                        case "mypage/coupon/couponList": // クーポン一覧
                            ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_mypage,
                                    "https://members.example/mypage/login/appRidLoginResult?redirectTo=mypage/coupon/couponList",
                                    getString(R.string.analytics_screen_coupon_list));
                            break;
                        case "mypage/history/attendance": // 登場履歴照会
                            ContentNavigator.getInstance().startContentByKey(this, getString(R.string.analytics_screen_history));
                            break;
                        case "mypage/myhero/initMyHeroChange": // マイヒーロー変更
                            ContentNavigator.getInstance().startContentById(this, R.string.selector_button_hero_change);
                            break;
                        case "mypage/event/eventEntryList": // 抽選イベント申込
                            ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_mypage,
                                    "https://members.example/mypage/login/appRidLoginResult?redirectTo=mypage/event/eventEntryList",
                                    getString(R.string.analytics_screen_event_appli));
                            break;
                        case "mypage/top/informationDisplay":
                            ContentNavigator.getInstance().startContentWithTitle(this, R.string.selector_mypage,
                                    "https://members.example/mypage/login/appRidLoginResult?redirectTo=mypage/top/informationDisplay",
                                    getString(R.string.analytics_screen_event_interlock));
                            break;
                    }
                    // Every fc-mypage link ends here, whichever inner case ran.
                    intent.setClassName(this, SsoActivity.class.getName())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    // Unknown hosts fall back to SplashActivity with the data left intact.
                    intent.setClassName(this, SplashActivity.class.getName());
                    break;
            }
        } else {
            intent.setClassName(this, SplashActivity.class.getName());
        }

        // Launches the rewritten intent; finishing right away leaves this proxy out of the back
        // stack.
        startActivity(intent);
        finish();
    }
}
