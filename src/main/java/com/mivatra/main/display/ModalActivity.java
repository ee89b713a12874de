/*
 * Hosts one content fragment, chosen by the intent's contentType, under a custom title bar with a
 * back button and an optional brightness button. onCreate reads the intent extras, sets
 * orientation and title, loads the fragment and then configures the bar. titleView and backButton
 * are looked up before setActionTitle and initActionBar2 use them. A fragment that implements
 * BackPressedListener gets the back key first through onKeyDown. Registration with InAppMessaging
 * happens in onCreate and onResume and is undone in onPause.
 */
package com.mivatra.main.display;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.mivatra.main.event.BackPressedListener;

import jp.co.valvilio.sdtd.user.R;
import com.mivatra.main.BaseActivity;
import com.mivatra.main.ContentManager;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.navigation.NavigationState;
import com.mivatra.main.util.LogUtil;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;

public class ModalActivity extends BaseActivity {
    protected String actionTitle = "";
    protected BackPressedListener backHandler;   // nullable
    private TextView titleView = null;
    private ImageView backButton = null;
    private ImageView brightnessButton;
    /**
     * Read from the intent extra, and also passed to setActionTitle as a string resource id.
     */
    private int contentType = 0;

    /**
     * The window brightness captured when the brightness button is set up; switching the toggle
     * off restores it.
     */
    private float originalBrightness;
    private boolean fanclubSso;

    private void onBackClicked(View view) {
        LogUtil.logInfoWithTag("DEBUG\u00a0ModalActivity", " initActionBar() backButton");

        finish();
    }


    /**
     * Finishes the activity when ContentManager returns no fragment for contentType. Otherwise the
     * fragment becomes the back-key handler if it implements BackPressedListener.
     */
    protected void loadFragment(int contentType, Bundle args) {
        // 設定されているコンテンツタイプからコンテンツを新規作成し、レイアウトに設定します。

        Fragment fragment = ContentManager.createFragment(contentType);
        if( fragment == null ) {
            finish();
        } else {
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "first").commit();

            try {
                if (fragment instanceof BackPressedListener) {
                    this.backHandler = (BackPressedListener) fragment;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A non-null title wins, even an empty one. Only a null title falls back to the string
     * resource stringId, and a stringId of 0 or less gives an empty title. titleView must already
     * be found, because it is used without a null check.
     */
    protected void setActionTitle(int stringId, String title) {
        actionTitle = title;
        if( title == null ) {
            actionTitle = stringId > 0 ? getString(stringId) : "";
        }
        titleView.setText(actionTitle);
    }

    protected void initActionBar2(Bundle args) {
        LogUtil.logInfoWithTag("DEBUG\u00a0ModalActivity", " initActionBar()");


        final ActionBar actionBar = this.getSupportActionBar();
        if( actionBar != null )
            actionBar.hide();

        if( titleView != null ) {
            titleView.setText(actionTitle);
        }

        // With no url the host stays empty, and Uri.getHost can also return null. Either way the
        // equals check fails and the back button shows; it is hidden only for the exact host
        // fanclub.example.
        String url = args.getString("url");
        String host = "";
        if( url != null ) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        }
        if( backButton != null ) {
            if (!"fanclub.example".equals(host)) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(view -> onBackClicked(view));
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }
        }

        if (fanclubSso) {
            // Replaces the view found in onCreate with btnBrightness. The click handler toggles
            // the selected state of iwBrightness.
            brightnessButton = (ImageView) findViewById(R.id.btnBrightness);
            originalBrightness = getWindow().getAttributes().screenBrightness;
            brightnessButton.setVisibility(View.VISIBLE);
            brightnessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    ImageView iwBrightness = (ImageView) findViewById(R.id.iwBrightness);
                    // Selected means the boost is on. Switching it off restores
                    // originalBrightness, and switching it on sets 1.0f, the window's maximum
                    // brightness.
                    if (iwBrightness.isSelected()) {
                        iwBrightness.setSelected(false);
                        layoutParams.screenBrightness = originalBrightness;
                        getWindow().setAttributes(layoutParams);
                    } else {
                        iwBrightness.setSelected(true);
                        layoutParams.screenBrightness = 1.0f;
                        getWindow().setAttributes(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogUtil.logInfoWithTag("DEBUG\u00a0ModalActivity", "onActivityResult() requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Only a cancelled result for request code 4 is forwarded; other codes and results are
        // ignored.
        if (requestCode == 4) {
            if (resultCode == RESULT_CANCELED) {
                UserModel.getInstance().onLogoutCancel(resultCode);
            }
        }

    }

    /**
     * The clicked view must carry a tag, because its string form is the event name handed to
     * NavigationState.
     */
    public void onClickLink(View view) {
        // tagから遷移先を判断する。
        NavigationState.getInstance().notifyNamedEvent(view.getTag().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logInfoWithTag("DEBUG\u00a0ModalActivity", "onCreate()");

        super.onCreate(savedInstanceState);

        InAppMessaging.instance().registerMessageDisplayActivity(this);

        setContentView(R.layout.activity_modal);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, and setActionTitle then gives an empty title
        // unless a title extra is present.
        contentType = intent.getIntExtra("contentType", 0);

        titleView = (TextView) findViewById(R.id.tools_text);
        backButton = (ImageView) findViewById(R.id.backButton);
        brightnessButton = (ImageView) findViewById(R.id.iwBrightness);

        fanclubSso = intent.getBooleanExtra("fanclubSso", false);
        // Both SSO variants lock the screen to portrait; only fanclubSso also enables the
        // brightness button later.
        if (fanclubSso) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (intent.getBooleanExtra("sso", false)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String title = intent.getStringExtra("title");
        // contentType doubles as the string resource id for the fallback title.
        setActionTitle(contentType, title);

        // The whole extras bundle becomes the fragment's arguments.
        loadFragment(contentType, intent.getExtras());

        initActionBar2(intent.getExtras());

        boolean fullscreen = intent.getBooleanExtra("fullscreen", false);
        if (fullscreen) {
            findViewById(R.id.tools_main).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The activity is hidden before the base teardown runs. backHandler is released afterwards
        // so the destroyed fragment is no longer referenced.
        this.setVisible(false);
        super.onDestroy();
        this.backHandler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        LogUtil.logInfoWithTag("DEBUG\u00a0ModalActivity", "onKeyDown()");
        //戻るボタンが押された場合の処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.logInfoWithTag("DEBUG\u00a0ModalActivity", " onKeyDown() KEYCODE_BACK");
            // If the handler returns true, it has consumed the press, for example a web view
            // stepping back in its history, and the method returns without reaching super. If it
            // returns false, the activity finishes and the key still goes to super. With no
            // handler, only super handles the key.
            if( this.backHandler != null ) {
                if( this.backHandler.onBack() ) {
                    return false;
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each resume because onPause unregisters.
        InAppMessaging.instance().registerMessageDisplayActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InAppMessaging.instance().unregisterMessageDisplayActivity();
    }
}
