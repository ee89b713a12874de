/*
 * A RecyclerView for the home pager that snaps to a whole page after the user scrolls, by watching
 * scroll state changes, and reports the selected page through a PositionCallback. A drag that
 * stops without a fling snaps in the direction of the last scroll. A fling not driven by auto
 * scroll or a click is replaced by the same snap. An idle state with no pending drag reports
 * currentPosition modulo pageCount. The autoScroll and userClicked flags are static, so every
 * instance shares them. A HomePagerLayoutManager is required.
 */
package com.mivatra.main.content.top.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.main.util.EventTracker;

public class HomePagerRecyclerView extends RecyclerView {
    /**
     * Adapter position chosen by the last snap; it may exceed pageCount and is reduced modulo
     * pageCount before it is reported.
     */
    public int currentPosition = 0;
    public static boolean autoScroll = true;
    public static boolean userClicked = false;
    private static boolean autoScrollAllowed = true;
    private boolean skipCompute = false;
    /**
     * Used as the divisor for the reported page, so setSize must receive a positive value.
     */
    private int pageCount = 1;
    private PositionCallback positionCallback;
    boolean pendingSnap = false;
    boolean dragging = false;

    public HomePagerRecyclerView(@NonNull Context context) {
        super(context);
        registerScrollListener();
    }

    public HomePagerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        registerScrollListener();
    }

    public HomePagerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerScrollListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    public void setPosCallback(PositionCallback callback) {
        positionCallback = callback;
    }

    /**
     * Resets the position and re-registers the scroll listener; the remove-then-add in
     * registerScrollListener keeps exactly one registration.
     */
    public void setSize(int size) {
        currentPosition = 0;
        pageCount = size;
        registerScrollListener();
        invalidate();
    }

    static void logMessage(String message) {
        logDebug(message);
    }

    public void startAutoScroll() {}

    public static void stopAutoScroll() {}

    private void notifyPositionChanged() {
        EventTracker.getInstance().logEvent("compute callback: " + skipCompute);
        // When set, this flag swallows exactly one report and then clears itself.
        if (skipCompute) {
            skipCompute = false;
            return;
        }
        if (autoScrollAllowed) {
            autoScroll = true;
            startAutoScroll();
        }
        logDebug("size: " + pageCount + " position: " + currentPosition);
        if (positionCallback != null) {
            // With pageCount 5 and currentPosition 12, the callback receives 2.
            positionCallback.onPositionChanged(currentPosition % pageCount);
        }
    }

    private void smoothScrollTo(boolean forward) {
        logDebug("compute position: " + forward);
        HomePagerLayoutManager layoutManager = (HomePagerLayoutManager) getLayoutManager();
        if (layoutManager == null) return;
        // Forward snaps to the last visible item and backward to the first, which is the partly
        // visible page the user was moving toward.
        currentPosition = forward ? layoutManager.findLastVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition();
        logDebug("compute the end, position: " + currentPosition);
        try {
            layoutManager.smoothScrollToPosition(HomePagerRecyclerView.this, new State(), currentPosition);
        } catch(Exception e) {
            // do nothing
        }
    }

    private static void logDebug(String message) {
        EventTracker.getInstance().logEvent("HOMEPAGER DEBUG: " + message);
    }

    private void registerScrollListener() {
        removeOnScrollListener(scrollListener);
        addOnScrollListener(scrollListener);
    }

    /* OnScrollListener is used to create custom snap animation */
    final OnScrollListener scrollListener = new OnScrollListener() {
        boolean scrollingForward = false;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    logMessage("SCROLL IDLE");
                    // Idle right after a drag with no fling means the finger was lifted. The view
                    // snaps instead of reporting, and the report follows when that snap goes idle.
                    if (dragging) {
                        dragging = false;
                        smoothScrollTo(scrollingForward);
                    } else {
                        notifyPositionChanged();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    logMessage("SCROLL DRAGGING");
                    autoScroll = false;
                    userClicked = false;
                    dragging = true;
                    stopAutoScroll();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    dragging = false;
                    logMessage("SCROLL SETTING: autoScroll: " + autoScroll + " clicked: " + userClicked);
                    // A settle not caused by auto scroll or a click is a user fling, which is
                    // redirected into the same directional snap.
                    if (!autoScroll && !userClicked) {
                        smoothScrollTo(scrollingForward);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dx of zero counts as forward.
            scrollingForward = dx >= 0;
        }
    };

    public interface PositionCallback {
        void onPositionChanged(int position);
    }
}
