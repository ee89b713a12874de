/*
 * Shows one interstitial ad in a full-screen activity. onCreate reads the ad type from the
 * launching intent and builds an empty full-screen FrameLayout with a centered spinner. It then
 * registers itself as listener on the interstitial manager held by MAInterstitial and asks that
 * manager to load. The manager's callbacks drive the rest: a received ad hides the spinner and is
 * shown, while a failed load, a failed show or a closed ad finishes the activity. onDestroy
 * reports the teardown to the same manager before the superclass call.
 */
package com.mivatra.main.admanager.adinterstitial.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mivatra.main.admanager.adinterstitial.MAInterstitial;
import com.mivatra.main.admanager.adinterstitial.adtype.AdType;

import java.io.Serializable;

/**
 *
 * インタースティシャル広告表示用Activity。
 *
 */
public class MAInterstitialActivity extends Activity implements AdInterstitialListener {

    /**
     * Callers must put an AdType under this key; a missing extra or a value of another type makes
     * setupDefaultParams finish the activity.
     */
    public static final String KEY_INTENT_AD_TYPE = "intentAdType";

    private AdType mAdType;

    private FrameLayout mRootLayout;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // フルスクリーン
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature is only accepted before content is set, so it has to stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setupDefaultParams();

        mRootLayout = createContentView();
        if(mRootLayout == null) {
            finish();
        } else {
            setContentView(mRootLayout);
        }

        //インタースティシャル広告のロード
        showProgress();
        // The spinner goes onto mRootLayout before the load starts, so it stays visible until a
        // receive or fail callback hides it.
        loadInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // This is the same shared manager that loadInterstitial registered this activity with.
        AdInterstitialManager interManager = MAInterstitial.getInstance().getInterstitialManager();
        interManager.onActivityDestory();

        super.onDestroy();
    }

    private FrameLayout createContentView() {
        FrameLayout rootLayout = new FrameLayout(this);

        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        return rootLayout;
    }

    private void setupDefaultParams() {
        // AdType_ERROR stays in place whenever the extra cannot be used.
        mAdType = AdType.AdType_ERROR;

        Intent intent = getIntent();
        final Serializable serializable = intent.getSerializableExtra(KEY_INTENT_AD_TYPE);

        // instanceof is false for null, so an absent extra also takes the finish branch.
        if(serializable instanceof AdType) {
            mAdType = (AdType)serializable;
        } else {
            finish();
            return;
        }
    }

    private void showProgress() {
        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams prLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        prLayoutParam.gravity = Gravity.CENTER;
        mRootLayout.addView(mProgressBar, prLayoutParam);
    }

    private void closeProgress() {
        // Guards against a callback that arrives before showProgress has created the bar.
        if(mProgressBar == null) {
            return;
        }

        // INVISIBLE only hides the bar; it stays in the layout.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void loadInterstitial() {

        AdInterstitialManager interManager = MAInterstitial.getInstance().getInterstitialManager();
        // The listener is set before the load so that callbacks for this request reach this
        // activity.
        interManager.setAdListener(this);
        interManager.loadInterstitial(mAdType, this);
    }

    /**
     * AdInterstitialListener
     */
    @Override
    public void onReceiveInterstitialAd(AdType adType) {

        closeProgress();

        AdInterstitialManager interManager = MAInterstitial.getInstance().getInterstitialManager();
        interManager.showInterstitial();
    }

    @Override
    public void onFailToReceiveInterstitialAd(AdType adType) {

        closeProgress();

        finish();
    }

    @Override
    public void onCloseAd(AdType adType) {
        finish();
    }

    /**
     * Clicks are ignored; the activity stays open until onCloseAd.
     */
    @Override
    public void onClickAd(AdType adType) {

    }

    @Override
    public void onShowInterstitial(boolean isSuccess) {
        // Only a failed show ends the activity here; after a successful show it waits for
        // onCloseAd.
        if(!isSuccess) {
            finish();
        }
    }
}
