/*
 * A horizontal pager of game-overview pages with a page indicator. setPagerData turns ids into
 * page URLs, picks the starting page and wires the adapter, decoration and callbacks onto the
 * recycler view. Position callbacks keep currentIndex and the indicator in sync. Each layout
 * change replays a scroll sequence through a background thread and a Handler on the UI thread. The
 * indicator stays hidden until the adapter reports it has finished loading and a load listener is
 * set.
 */
package com.mivatra.main.content.top.homeview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.R;
import com.mivatra.main.content.top.homeadapter.GameInfoPagerAdapter;
import com.mivatra.main.content.top.view.HomePagerDecoration;
import com.mivatra.main.content.top.view.HomePagerIndicator;
import com.mivatra.main.content.top.view.HomePagerLayoutManager;
import com.mivatra.main.content.top.view.HomePagerRecyclerView;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class CompositionScoreBoardPager extends LinearLayout {
    /**
     * Written by setPagerData and by position callbacks, and read from the retry thread when it
     * sends scroll messages.
     */
    private int currentIndex = 0;
    private int itemCount;
    private HomePagerRecyclerView pagerView;
    private HomePagerIndicator indicator;
    /**
     * An empty string means no target. It must be set before setPagerData to affect the starting
     * page.
     */
    private String targetGameId = "";
    private PagerLoadFinishListener loadFinishListener;
    private Handler handler;
    private final HomePagerDecoration decoration = new HomePagerDecoration();
    /**
     * Each message's what field carries the page position to scroll to. The handler is created in
     * initView and uses the Looper of the constructing thread, so scrolls run there rather than on
     * the retry thread.
     */
    private class PagerMessageHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (pagerView != null) {
                pagerView.smoothScrollToPosition(msg.what);
            }
        }
    }
    /**
     * On every layout change the pager jumps toward page 0 at once. With currentIndex 2, it then
     * scrolls to 3 about 200 ms later and back to 2 about 300 ms after that.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            pagerView.smoothScrollToPosition(0);
            EventTracker.getInstance().logEvent("onLayoutChange: ");
            // Scroll past the current page and back so the pager settles on it after layout
            Thread retryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        if (handler != null)
                            handler.sendEmptyMessage(currentIndex + 1);
                        Thread.sleep(300);
                        if (handler != null)
                            handler.sendEmptyMessage(currentIndex);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            retryThread.start();

        }
    };

    public CompositionScoreBoardPager(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_home_pager_set, this);
        pagerView = findViewById(R.id.HomeInfoPagerView);
        indicator = findViewById(R.id.homePagerIndicator);
        handler = new PagerMessageHandler();
    }

    /**
     * The indicator is shown only when a listener is set. Without one, it stays hidden after
     * setPagerData until setHomePagerIndicatorVisible(true) is called.
     */
    private void notifyPagerReady() {
        if (loadFinishListener != null) {
            loadFinishListener.onPagerLoadFinished();
            this.setHomePagerIndicatorVisible(true);
        }
    }

    private void onPositionSelected(int pos) {
        EventTracker.getInstance().logEvent("homePager call pos: " + pos);
        pagerView.setVisibility(VISIBLE);
        indicator.updateSelection(pos);
        currentIndex = pos;
        // Clears a static flag on HomePagerLayoutManager, which is shared by every pager instance.
        HomePagerLayoutManager.isLayoutPending = false;

    }

    /**
     * This only ever hides the indicator. It never makes it visible again.
     */
    public void hideIndicatorIfEmpty() {
        if (pagerView.getMeasuredHeight() == 0) {
            indicator.setVisibility(GONE);
        }
    }

    public void setHomePagerIndicatorVisible(boolean visible) {
        if (visible) {
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(GONE);
        }
    }

    /**
     * A null id throws on isEmpty. Empty ids get no page, and the target index counts pages only.
     * With no target: 5 pages gives index 2, 4 pages gives 2, 0 pages gives 0.
     */
    public void setPagerData(List<String> requestIds) {
        List<String> nodes = new ArrayList<>();
        for (String id : requestIds) {
            if (!id.isEmpty()) {
                nodes.add(ApiEndpoints.getGameOverviewUrl(id));
            }
        }
        itemCount = nodes.size();
        // A target that appears in requestIds is non-empty, so its URL was added and indexOf finds
        // its page position. For example, ids a, empty, b with target b give pages url(a), url(b)
        // and index 1.
        if (!"".equals(targetGameId) && requestIds.contains(targetGameId)) {
            currentIndex = nodes.indexOf(ApiEndpoints.getGameOverviewUrl(targetGameId));
        } else {
            currentIndex = itemCount / 2;
        }
        // The indicator is hidden while new data loads and comes back through notifyPagerReady.
        setHomePagerIndicatorVisible(false);
        // A static field is assigned before the layout manager is built, so the last call to
        // setPagerData wins across all instances.
        HomePagerLayoutManager.initialPosition = currentIndex;
        HomePagerLayoutManager layoutManager = new HomePagerLayoutManager(getContext(), HomePagerLayoutManager.HORIZONTAL, false);
        GameInfoPagerAdapter pagerAdapter = new GameInfoPagerAdapter(nodes);
        pagerAdapter.setFinishListener(() -> {
            notifyPagerReady();
        });
        pagerView.setLayoutManager(layoutManager);
        pagerView.setAdapter(pagerAdapter);
        // Removing before adding keeps repeated setPagerData calls from stacking the same
        // decoration. The same pattern is used for the layout listener below.
        pagerView.removeItemDecoration(decoration);
        pagerView.addItemDecoration(decoration);
        pagerView.setSize(nodes.size());
        pagerView.currentPosition = currentIndex;

        indicator.setSize(nodes.size());
        indicator.updateSelection(currentIndex);
        // Keeps up to seven off-screen pages attached instead of recycling them.
        pagerView.setItemViewCacheSize(7);
        pagerView.setPosCallback(this::onPositionSelected);
        pagerView.removeOnLayoutChangeListener(layoutChangeListener);
        pagerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void setPagerLoadFinishListener(PagerLoadFinishListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }

    public void setTargetGameId(String targetGameId) {
        this.targetGameId = targetGameId;
    }

    public interface PagerLoadFinishListener {
        void onPagerLoadFinished();
    }

    public CompositionScoreBoardPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompositionScoreBoardPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
