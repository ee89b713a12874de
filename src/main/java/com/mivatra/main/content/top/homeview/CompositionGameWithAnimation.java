/*
 * A balloon-style panel that stacks a Lottie animation, a content container, a message line and an
 * overlay. showTemporarily shows the overlay and starts a five-second Timer. When the Timer fires,
 * its background thread hands control back to the UI thread through postVisibilityUpdate.
 * updateVisibility then decides whether the overlay stays visible and releases the Timer. The
 * hideTimer field is shared by these methods, so only the most recent schedule is ever pending.
 */
package com.mivatra.main.content.top.homeview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.mivatra.R;

import java.util.Timer;
import java.util.TimerTask;

public class CompositionGameWithAnimation extends FrameLayout {

    private LottieAnimationView animationView;
    private LinearLayout contentContainer;
    private TextView messageText;
    private FrameLayout overlayContainer;
    private Timer hideTimer;

    public CompositionGameWithAnimation(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Runs on the Timer's own thread, so the view changes are posted to the UI thread. The context
     * must be an Activity or the cast throws.
     */
    private void postVisibilityUpdate() {
        ((Activity) getContext()).runOnUiThread(this::updateVisibility);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_home_animate_game, this);
        animationView = findViewById(R.id.lottieJumpAnimationView);
        contentContainer = findViewById(R.id.balloonContent);
        messageText = findViewById(R.id.messageTextView);
        overlayContainer = findViewById(R.id.balloonOverlay);

        // The view starts on the normal background; setAnimationVisible swaps between this and the
        // start background.
        this.setBackground(getContext().getDrawable(R.drawable.bg_balloon_normal));
    }

    private void updateVisibility() {
        try {
            // The overlay's final state comes from the content's measured height, not its child
            // count. A container that has not been measured, or whose children take no space,
            // reports 0 and hides the overlay.
            if (contentContainer.getMeasuredHeight() == 0) {
                overlayContainer.setVisibility(GONE);
            } else {
                overlayContainer.setVisibility(VISIBLE);
            }
            // Clearing the field after cancelling means a later showTemporarily builds a fresh
            // Timer. The catch block repeats this so a failure still releases the Timer thread.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer.purge();
                hideTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer.purge();
                hideTimer = null;
            }
        }
    }

    public void addContentView(View view) {
        contentContainer.addView(view);
    }

    public void showTemporarily() {
        overlayContainer.setVisibility(VISIBLE);
        // The whole panel is hidden when no content views were added. The overlay is set visible
        // first either way.
        if (contentContainer.getChildCount() == 0) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }
        // A cancelled Timer cannot be rescheduled, so a new one is made on each call. Cancelling
        // also drops any pending task, so repeated calls restart the delay. For example, calls at
        // 0 s and 3 s give a single update at 8 s.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
        hideTimer = new Timer();
        TimerTask hideTask = new TimerTask() {
            @Override
            public void run() {
                postVisibilityUpdate();
            }
        };
        hideTimer.schedule(hideTask, 5000);
    }

    public void clearContent() {
        contentContainer.removeAllViews();
    }

    public void setMessage(String message, boolean isHighlight) {
        messageText.setText(message);
        // The text is set first and the style is reapplied on every call, so switching the flag
        // back to false restores the plain caption look.
        if (isHighlight) {
            messageText.setTextAppearance(R.style.balloonCaptionHighlight);
        } else {
            messageText.setTextAppearance(R.style.balloonCaption);
        }
    }

    public void setAnimationVisible(boolean visible) {
        if (visible) {
            animationView.setVisibility(VISIBLE);
            this.setBackground(getContext().getDrawable(R.drawable.bg_balloon_start));
        } else {
            animationView.setVisibility(GONE);
            this.setBackground(getContext().getDrawable(R.drawable.bg_balloon_normal));
        }
    }

    public CompositionGameWithAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompositionGameWithAnimation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
