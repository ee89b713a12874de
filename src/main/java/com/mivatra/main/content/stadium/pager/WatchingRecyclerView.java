/*
 * A RecyclerView that auto-advances through positions 0 to 4 on a repeating 6-second timer and
 * snaps to a whole item after the user drags. A scroll listener drives it. Dragging stops the
 * timer and flags that a position must be computed. Settling or idle after a drag picks the first
 * or last visible item by direction and smooth-scrolls there. A later idle restarts the timer and
 * reports currentPosition modulo 5. currentPosition, autoScroll, clicked and the timer state are
 * static, so every instance shares them. setPosCallback must run before the first idle, since the
 * callback is called without a null check.
 */
package com.mivatra.main.content.stadium.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.coroutines.CoKt;
import com.mivatra.main.util.EventTracker;

public class WatchingRecyclerView extends RecyclerView {

    private PositionCallback positionCallback;

    /**
     * Reset by setPosCallback; the first idle after that delays the report by 1000 ms instead of
     * reporting at once.
     */
    private boolean awaitingInitialScroll = true;

    public static int currentPosition = 2;
    public static boolean autoScroll = true;
    public static boolean clicked = false;

    /**
     * True means no loop is running: startAutoScroll checks it and clears it, and cancelAutoScroll
     * sets it again, so only one auto-scroll loop is launched at a time.
     */
    private static boolean autoScrollReady = true;
    private static int scrollTimerId;
    private int positionTimerId = -1;

    boolean scrollLocked = false;

    public interface PositionCallback {
        void onPositionChanged(int position);
    }

    public WatchingRecyclerView(@NonNull Context context) {
        super(context);
        addScrollListener();
    }

    public WatchingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addScrollListener();
    }

    public WatchingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addScrollListener();
    }

    boolean needsPositionCompute = false;

    private void handleIdle() {
        if (awaitingInitialScroll) {
            // first idle after a callback is set: report the position after a short delay
            this.awaitingInitialScroll = false;
            // The job id is kept so onDetachedFromWindow can cancel a report still pending.
            positionTimerId = CoKt.launchDelayed(this::dispatchPosition, 1000, false);
        } else {
            if (autoScrollReady) {
                autoScroll = true;
                startAutoScroll();
            }
            // For example, a currentPosition of 7 taken from a visible item is reported as 2.
            positionCallback.onPositionChanged(currentPosition % 5);
        }
    }

    private void computeScrollPosition(boolean scrollingForward) {
        log("compute position: " + scrollingForward);
        WatchingLayoutManager layoutManager = (WatchingLayoutManager) getLayoutManager();
        if (layoutManager == null) return;

        int targetPosition;
        // Scrolling forward picks the last visible item, so a partly revealed next item becomes
        // the target; scrolling backward picks the first visible one.
        targetPosition = scrollingForward ? layoutManager.findLastVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition();
        currentPosition = targetPosition;
        log("compute the end, position: " + currentPosition);
        layoutManager.smoothScrollToPosition(this, new State(), currentPosition);
    }

    private static void log(String message) {
        EventTracker.getInstance().logEvent(message);
    }

    private void addScrollListener() {

        addOnScrollListener(new OnScrollListener() {
            boolean scrollingForward = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case SCROLL_STATE_DRAGGING:
                        log("SCROLL DRAGGING");
                        autoScroll = false;
                        clicked = false;
                        needsPositionCompute = true;
                        cancelAutoScroll();
                        break;
                    case SCROLL_STATE_SETTLING:
                        // Clearing the flag here means a drag that settles computes its target
                        // during settling, and the idle that follows goes to handleIdle instead of
                        // computing again.
                        needsPositionCompute = false;
                        log("SCROLL SETTING: autoScroll: " + autoScroll + " clicked: " + clicked);
                        // Only a user drag reaches this, since dragging set autoScroll and clicked
                        // to false; settling started by the timer keeps autoScroll true and skips
                        // it.
                        if (!autoScroll && !clicked) {
                            computeScrollPosition(scrollingForward);
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        log("SCROLL IDLE");
                        if (needsPositionCompute) {
                            needsPositionCompute = false;
                            computeScrollPosition(scrollingForward);
                        } else {
                            handleIdle();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A zero dx counts as forward.
                scrollingForward = dx >= 0;
            }
        });
    }

    private void dispatchPosition() {
        if (autoScrollReady) {
            autoScroll = true;
            startAutoScroll();
        }

        positionCallback.onPositionChanged(currentPosition % 5);
    }

    private void scrollToNext() {
        currentPosition += 1;
        // Wraps around, for example 4 becomes 5 and then 0, so the timer loops back to the first
        // item.
        currentPosition %= 5;
        smoothScrollToPosition(currentPosition);
        log("scroll to position: " + currentPosition);
    }

    public static void cancelAutoScroll() {
        log("stopScroll");
        CoKt.cancelJob(scrollTimerId);
        autoScrollReady = true;
    }

    public void startAutoScroll() {

        if (!autoScrollReady) return;
        autoScrollReady = false;
        log("startScroll");
        EventTracker.getInstance().logEvent("");
        // scrollToNext runs every 6000 ms until cancelAutoScroll cancels the stored job.
        scrollTimerId = CoKt.launchLoop(this::scrollToNext, 6000, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CoKt.cancelJob(positionTimerId);
        // Both the delayed position report and the auto-scroll loop are cancelled when the view
        // leaves the window.
        cancelAutoScroll();
    }

    public void setPosCallback(PositionCallback callback) {
        this.positionCallback = callback;
        this.awaitingInitialScroll = true;
    }
}
