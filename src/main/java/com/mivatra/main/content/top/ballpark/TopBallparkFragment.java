/*
 * Builds a top page with a banner ad area above a menu and keeps the ad rotating while the page is
 * active. onCreateView puts an empty LinearLayout into the topics slot; after its first layout,
 * that layout is sized to 16:9 and given an ad view that loads the first ad. Each ad answer,
 * whether loaded or failed, schedules the next rotation after updateAdTimeMs. A rotation fades the
 * area out, requests a new ad, and fades the area back in when an ad arrives. The loading dialog
 * is dismissed and noticeLoadFinish called once both the menu and an ad answer have arrived since
 * the last reset.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.mivatra.R;
import com.mivatra.main.content.top.TopContentFragment;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.model.menu.MenuModel;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TopBallparkFragment extends TopContentFragment{

    /**
     * A plain LinearLayout created in onCreateView; it hosts the ad view and is the view that the
     * fade animations act on.
     */
    private LinearLayout ballparkTopicsView = null;
    private ViewGroup parent;
    private ViewGroup topicsPosition;
    private ViewGroup menuPosition;
    private PublisherAdView adView;
    /**
     * Main-looper handler that holds the pending rotation runnable.
     */
    private Handler handlerAdUpdate = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds between an ad answer and the next rotation.
     */
    private static final int updateAdTimeMs = 5000;
    private static final String adUnitID = "/0000/YOUR_AD_UNIT_ID";
    /**
     * Set by onActive and cleared by onDeActive. Rotation ticks that arrive while it is false do
     * nothing, and onResume restarts the timer only when it is true.
     */
    boolean isActive = false;

    /**
     * Both flags start false and are reset by onRefresh; onLoadFinish acts only when both are
     * true.
     */
    boolean loadedTopics = false;
    boolean loadedMenu = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onCreateView()");

        View v = inflater.inflate(R.layout.fragment_top_ballpark, container, false);
        parent = v.findViewById(R.id.parent);
        topicsPosition = v.findViewById(R.id.topicsPosition);
        menuPosition = v.findViewById(R.id.menuPosition);

        /**
         * 広告を上部の位置に配置
         */
        ballparkTopicsView = new LinearLayout(getContext());


        // The work waits for the first layout because the width, and so the 16:9 height, is not
        // known before then. The listener removes itself so that later layouts do not create a
        // second ad view.
        ballparkTopicsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onGlobalLayout()");

                if (Build.VERSION.SDK_INT < 16)
                {
                    ballparkTopicsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else
                {
                    ballparkTopicsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
// 16:9
                int viewPagerHeight = ballparkTopicsView.getWidth() * 9 / 16;
                // Example: a width of 720 px gives 720 * 9 / 16 = 405 px of height.
                ViewGroup.LayoutParams param = ballparkTopicsView.getLayoutParams();
                param.height = viewPagerHeight;

                ballparkTopicsView.setLayoutParams(param);
                ballparkTopicsView.requestLayout();


                adView = new PublisherAdView(getContext());
                // A fluid ad size lets the ad take the width of its container.
                adView.setAdSizes(AdSize.FLUID);
                adView.setAdUnitId(adUnitID);
                // The shared adListener receives the answer to this first request and to every
                // later rotation request.
                adView.setAdListener(adListener);
                ballparkTopicsView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                adView.loadAd(request);

            }
        });

        topicsPosition.addView(ballparkTopicsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The menu loads alongside the first ad, and either one may finish first.
        updateMenus(this.getContext());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onResume()");

        // Resuming alone does not restart rotation; the page must also be active.
        if(isActive){
            if(ballparkTopicsView != null){
                startAdUpdateTimer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onPause()");

        if(ballparkTopicsView != null){
            // Pausing stops the timer whatever isActive is, so no rotation tick runs while the
            // fragment is paused.
            stopAdUpdateTimer();
        }
    }


    void updateTopics(){

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "updateTopics()");

        // Clears any pending tick, so a refresh and a timer tick do not both start a rotation.
        stopAdUpdateTimer();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        // Fill-after keeps the area transparent after the fade-out until onAdLoaded starts the
        // fade-in.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "updateTopics().onAnimationStart()");

            }

            @Override
            public void onAnimationEnd(Animation animation){

                LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "updateTopics().onAnimationEnd()");

                PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                // The new ad is requested only after the 200 ms fade-out, so the old ad is hidden
                // before it is replaced. The answer goes to adListener.
                adView.loadAd(request);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
        ballparkTopicsView.startAnimation(alphaAnimation);

    }

    void updateMenus(Context context){
        // Results are handled only through the listener set here, because the callback passed to
        // loadData does nothing.
        MenuModel model = MenuModel.getInstance().setListener(new MenuModel.BallparkMenuListener() {
            @Override
            public void onLoadData(MenuData menuData) {
                // Old menu views are removed first, so a refresh replaces the menu instead of
                // adding a second one.
                menuPosition.removeAllViews();
                menuPosition.addView(new BallparkMenuView(context).setData(menuData).setContentClickListener(new BallparkMenuView.ContentClickListener() {
                    @Override
                    public void onClick(MenuData.Menu data) {

                        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onClick()");

                        // Entries without a selector open in the webview content with their URL
                        // and title; other entries are routed by their selector.
                        if(data.selector == null){
                            ContentNavigator.getInstance().startContentWithTitle(getActivity(), R.string.selector_webviewB, data.page_url, data.page_title);
                        }else {
                            ContentNavigator.getInstance().selectContent(getActivity(), data.selector, data.page_url, data.page_title);
                        }
                    }
                }));
                loadedMenu = true;
                onLoadFinish();
            }
        });
        model.loadData(homeJson -> {});
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onRefresh()");

        // The loading dialog is shown only when the page is visible and resumed; onLoadFinish
        // dismisses it.
        if(this.getUserVisibleHint()){
            if(isResumed())LoadingDialog.show(getFragmentManager());
        }
        // Clearing both flags makes onTopicsLoaded accept the next ad answer and requires a fresh
        // menu load before the finish notice is sent.
        loadedMenu = false;
        loadedTopics = false;

        updateTopics();
        updateMenus(this.getContext());
    }

    /** The first ad answer, loaded or failed, counts as the topics' load finishing. */
    private void onTopicsLoaded(){
        if(!loadedTopics){
            loadedTopics = true;
            onLoadFinish();
        }
    }

    private void onLoadFinish(){

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "onLoadFinish()");

        // Both loaders call this method, and whichever arrives second triggers the finish. For
        // example, if the menu arrives first, the later ad answer closes the dialog.
        if(loadedMenu && loadedTopics){
            LoadingDialog.dismissCurrent();
            noticeLoadFinish();
        }
   }

    @Override
    public void onActive() {
        super.onActive();
        isActive = true;

        if(ballparkTopicsView != null){
            startAdUpdateTimer();
        }
    }

    @Override
    public void onDeActive() {
        super.onDeActive();
        isActive = false;

        if(ballparkTopicsView != null){
            stopAdUpdateTimer();
        }
    }


    /**
     * バナー広告の取得結果のリスナ
     */
    private AdListener adListener = new AdListener(){
        @Override
        public void onAdLoaded() {

            LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "AdListener().onAdLoaded()");

            // Counted before the fade-in starts, so the loading dialog can close as soon as the ad
            // arrives.
            onTopicsLoaded();

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // 次の広告更新のタイマーを登録
                    startAdUpdateTimer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ballparkTopicsView.startAnimation(alphaAnimation);
        }

        @Override
        public void onAdFailedToLoad(int i) {

            LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "AdListener().onAdFailedToLoad() i:"+i);

            // A failed request also counts as finished, so the loading dialog does not wait for a
            // successful ad.
            onTopicsLoaded();

            // 次のタイマーを設定
            startAdUpdateTimer();
        }
    };

    private Runnable runnableGameUpdate = new Runnable() {
        @Override
        public void run() {
            LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "Runnable().run()");
            // A tick that fires after the page became inactive ends the cycle here; onActive
            // starts it again.
            if(!isActive){
                return;
            }
            updateTopics();
        }
    };

    private void startAdUpdateTimer(){

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "startAdUpdateTimer()");

        if(handlerAdUpdate == null){
            return;
        }

        // タイマースタート
        stopAdUpdateTimer();
        // stopAdUpdateTimer runs just before this post, so at most one tick is queued even when
        // answers arrive close together.
        handlerAdUpdate.postDelayed(runnableGameUpdate, updateAdTimeMs);
    }

    private void stopAdUpdateTimer(){

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "stopAdUpdateTimer()");

        if(handlerAdUpdate == null){
            return;
        }

        handlerAdUpdate.removeCallbacks(runnableGameUpdate);
    }

    private int convertPx2Dp(int px){

        LogUtil.logDebugWithTag("DEBUG\u00a0TopBallparkFragment", "convertPx2Dp()");

        // Divides pixels by the screen density and truncates the result: for example, 300 px at
        // density 2.75 gives 109 dp.
        float density = getContext().getResources().getDisplayMetrics().density;

        return (int) (px / density);
    }
}
