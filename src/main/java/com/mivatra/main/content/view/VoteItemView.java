/*
 * Builds one vote row entirely in code: init gives the container its id, creates the banner and a
 * background bar, then adds a radio button, title, percent text, banner and info icon, all
 * constrained against that container id. bind fills the texts, loads the banner with Glide, routes
 * banner and icon taps to one ClickAction, and animates the bar to the given fraction of its
 * width. Radio check changes become SelectListener calls, compared against VoteView's shared
 * selectedIndex. setPercent rebuilds the whole row through restoreData, replaying the saved
 * ItemData with the new percent and the radio's current checked state.
 */
package com.mivatra.main.content.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.mivatra.R;
import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.LogUtil;
import com.bumptech.glide.Glide;

public class VoteItemView extends ConstraintLayout {

    /**
     * Fixed 129x72 dp image pinned to the row's end; the percent text and the bar both end at its
     * start edge.
     */
    private ImageView bannerView;

    private RadioButton radioButton;

    private TextView titleView;

    private TextView percentView;

    private ImageView iconView;

    /**
     * Background bar whose width shows the percentage; it starts stretched between the row's start
     * and the banner, and onBarAnimate replaces that with an explicit pixel width.
     */
    private View barView;

    private SelectListener listener;

    /**
     * Touched only through the synchronized setAnimating and isAnimating, and read by
     * dispatchTouchEvent on every touch.
     */
    private boolean animating = false;

    /**
     * Created only by the first bind, so later bind calls do not replace the stored title, image
     * or callbacks; restoreData replays it.
     */
    VoteItemView.ItemData data;

    /**
     * Posting defers startBarAnimation until queued work such as the pending layout has run, so it
     * reads the bar's measured width after the bar is laid out.
     */
    private void updatePercent(float trueValue) {
        LogUtil.getInstance().info("update true percent data: " + trueValue);
        barView.post(() -> startBarAnimation(trueValue));
    }

    private synchronized void setAnimating(boolean b) {
        animating = b;
    }

    /**
     * Used only in edit mode, so the layout preview shows sample text.
     */
    private void setPlaceholderText() {
        titleView.setText("満点ホームランを打った辰己選手");
        percentView.setText("50%");
    }

    /**
     * Builds the banner without adding it; addChildViews adds it after the texts so it sits above
     * them in drawing order.
     */
    private void initBannerView(Context context) {
        ImageView iv = new ImageView(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        iv.setId(R.id.vote_item_banner);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LayoutParams params = new LayoutParams(toPx(129f), toPx(72f));
        params.endToEnd = R.id.vote_view_item;
        params.topToTop = R.id.vote_view_item;
        params.bottomToBottom = R.id.vote_view_item;
        iv.setLayoutParams(params);
        bannerView = iv;
    }

    /**
     * The 24 dp icon is also pinned to the row's end, 2 dp in; being added after the banner, it is
     * drawn over the banner's edge.
     */
    private void initIcon(Context context) {
        ImageView v = new ImageView(context);
        v.setId(R.id.vote_item_icon);

        v.setImageResource(R.drawable.autolink_info);
        LayoutParams params = new LayoutParams(toPx(24f), toPx(24f));
        params.topToTop = R.id.vote_view_item;
        params.bottomToBottom = R.id.vote_view_item;
        params.endToEnd = R.id.vote_view_item;
        params.setMarginEnd(toPx(2f));
        v.setLayoutParams(params);
        iconView = v;
    }

    private void initRadioButton(Context context) {
        RadioButton rb = new RadioButton(context);
        rb.setId(R.id.vote_item_radio_button);
        rb.setButtonDrawable(R.drawable.selector_radio_button);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topToTop = R.id.vote_view_item;
        params.bottomToBottom = R.id.vote_view_item;
        params.startToStart = R.id.vote_view_item;
        params.setMarginStart(toPx(8f));


        rb.setLayoutParams(params);
        radioButton = rb;

    }


    /**
     * addView order sets drawing order: the bar, already added by initBar, lies beneath every
     * child added here.
     */
    private void addChildViews(Context context) {
        initRadioButton(context);
        initTitle(context);
        initPercent(context);
        initIcon(context);
        addView(radioButton);
        addView(titleView);
        addView(percentView);
        addView(bannerView);
        addView(iconView);

        if (isInEditMode()) {
            setPlaceholderText();
        }
    }

    /**
     * A fixed 145x44 dp box that keeps at most two lines and ends longer titles with an ellipsis.
     */
    private void initTitle(Context context) {
        TextView tv = new TextView(context);
        tv.setId(R.id.vote_item_title);
        tv.setTextSize(14f);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setMaxWidth(toPx(145f));


        LayoutParams params = new LayoutParams(toPx(145f), toPx(44f));
        params.topToTop = R.id.vote_view_item;
        params.bottomToBottom = R.id.vote_view_item;
        params.startToEnd = R.id.vote_item_radio_button;
        params.setMarginStart(toPx(6f));
        tv.setLayoutParams(params);
        titleView = tv;
    }


    private void initPercent(Context context) {
        TextView tv = new TextView(context);
        tv.setId(R.id.vote_item_percent);
        tv.setTextSize(13f);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topToTop = R.id.vote_view_item;
        params.bottomToBottom = R.id.vote_view_item;
        params.endToStart = R.id.vote_item_banner;
        params.setMarginEnd(toPx(5f));
        tv.setLayoutParams(params);
        percentView = tv;

    }

    /**
     * Width 0 with both start and end constraints makes the bar fill the span from the row's start
     * to the banner's start.
     */
    private void initBar(Context context) {
        View v = new View(context);
        v.setId(R.id.vote_item_percent_ref);
        v.setBackground(new ColorDrawable(Color.parseColor("#E6DCC5")));
        LayoutParams params = new LayoutParams(0, 0);
        params.startToStart = R.id.vote_view_item;
        params.topToTop = R.id.vote_view_item;
        params.bottomToBottom = R.id.vote_view_item;
        params.endToStart = R.id.vote_item_banner;
        v.setLayoutParams(params);
        barView = v;
        addView(v);
    }

    /**
     * The container id must be set first because every child's constraints name
     * R.id.vote_view_item.
     */
    private void init(Context context) {
        this.setId(R.id.vote_view_item);
        initBannerView(context);
        initBar(context);
        addChildViews(context);

    }

    /**
     * Three outcomes: checked while VoteView.selectedIndex differs calls onSelectedAt(index),
     * checked while equal calls onSelected, and unchecked calls onDeselected; with selectedIndex
     * -1, checking row 2 calls onSelectedAt(2).
     */
    private void onOptionChecked(int index, CompoundButton view, boolean b) {
        if (VoteView.selectedIndex != index && b) {
            listener.onSelectedAt(index);
        } else if (b) {
            listener.onSelected();
        } else {
            listener.onDeselected();
        }
    }

    /**
     * The flag stays true until the final frame, where the fraction reaches 1. Unsetting
     * endToStart lets the explicit width win over the stretch constraint, so the bar grows from
     * the row's start.
     */
    private void onBarAnimate(LayoutParams layoutParams, ValueAnimator valueAnimator) {
        if (valueAnimator.getAnimatedFraction() >= 1) {
            setAnimating(false);
        } else {
            setAnimating(true);
        }
        layoutParams.width = (int) valueAnimator.getAnimatedValue();
        layoutParams.endToStart = ConstraintSet.UNSET;
        this.barView.setLayoutParams(layoutParams);
    }

    private static void onBannerClick(ClickAction clickAction, View v) {
        clickAction.invoke();
    }

    private static void onIconClick(ClickAction clickAction, View v) {
        clickAction.invoke();
    }

    /**
     * Target width is the fraction times the current measured width, e.g. 0.4 of 500 px gives 200,
     * animated from 0 to 200 px over 300 ms; every frame mutates the same LayoutParams instance.
     */
    private void startBarAnimation(float trueValue) {
        int targetWidth = (int) (trueValue * barView.getMeasuredWidth());
        LayoutParams layoutParams = (LayoutParams) this.barView.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(0, targetWidth);
        va.setDuration(300);
        va.addUpdateListener(valueAnimator -> onBarAnimate(layoutParams, valueAnimator));
        LogUtil.getInstance().debug("animator start");
        va.start();
    }

    public VoteItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Converts dp to pixels through DisplayUtils; every fixed size and margin in this row goes
     * through it.
     */
    private int toPx(Float value) {
        return DisplayUtils.dpToPx(value);
    }

    private synchronized boolean isAnimating() {
        return animating;
    }

    /**
     * Children always receive the event; only the return value changes, reporting false while the
     * bar animates so the parent sees the gesture as not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean disabled = isAnimating();
        LogUtil.getInstance().info("sync Disable: " + disabled);
        super.dispatchTouchEvent(ev);
        return !disabled;
    }

    /**
     * percent is a fraction: 0.42 shows "42%", and the int cast truncates, so 0.999 shows "99%".
     * The recorded checked state is applied before the new checked-change listener is set, so on a
     * row rebuilt by restoreData the restore fires no selection callbacks.
     */
    public void bind(int index, String title, float percent, String imageUrl, ClickAction clickAction, SelectListener selectListener) {
        if (data == null) {
            data = new ItemData(index, title, percent, imageUrl, clickAction, selectListener);
        }
        titleView.setText(title);
        percentView.setText((int) (100 * percent) + "%");

        Glide.with(bannerView)
                .load(imageUrl)
                .fallback(R.drawable.img_statusmodal_default)
                .into(bannerView);
        bannerView.setOnClickListener((v -> onBannerClick(clickAction, v)));
        iconView.setOnClickListener((v -> onIconClick(clickAction, v)));
        updatePercent(percent);
        listener = selectListener;

        int checkedState = data.checkedState;

        // Left at -1 unless setPercent recorded a state with withChecked, in which case the radio
        // is restored to it.
        if (checkedState != -1) {
            radioButton.setChecked(checkedState == 1 ? true : false);
        }

        radioButton.setOnCheckedChangeListener((button, b) -> onOptionChecked(index, button, b));
    }

    /**
     * Discards every child and rebuilds from scratch, so data must already be set by an earlier
     * bind.
     */
    public void restoreData() {
        LogUtil.getInstance().info("resumeData");
        removeAllViews();
        init(this.getContext());
        bind(
                data.index,
                data.title,
                data.percent,
                data.imageUrl,
                data.clickAction,
                data.selectListener
        );
    }

    /**
     * Does nothing before the first bind. The checked state is read before restoreData, because
     * removeAllViews discards the old radio button.
     */
    public void setPercent(float percent) {
        // update percent

        if (data != null) {
            data = data.withPercent(percent).withChecked(radioButton.isChecked());
            restoreData();
        }
    }

    public VoteItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Changing the state fires the radio's checked-change listener if one is set, which leads to
     * onOptionChecked.
     */
    public void setChecked(boolean checked) {

        radioButton.setChecked(checked);
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public interface ClickAction {
        void invoke();
    }


    /**
     * Mutable: withChecked and withPercent change this instance in place and return it for
     * chaining.
     */
    static class ItemData {
        // 0: uncheck 1: checked -1: undefined
        int checkedState = -1;

        int index;
        String title;
        float percent;
        String imageUrl;
        ClickAction clickAction;
        SelectListener selectListener;

        ItemData(
                int index,
                String title,
                float percent,
                String imageUrl,
                ClickAction clickAction,
                SelectListener selectListener
        ) {
            this.index = index;
            this.title = title;
            this.percent = percent;
            this.imageUrl = imageUrl;
            this.clickAction = clickAction;
            this.selectListener = selectListener;
        }

        ItemData withChecked(boolean checked) {
            checkedState = checked ? 1 : 0;
            return this;
        }

        ItemData withPercent(float percent) {
            this.percent = percent;
            return this;
        }
    }

    /**
     * onSelectedAt is used when the newly checked row differs from VoteView.selectedIndex,
     * onSelected when it matches.
     */
    public interface SelectListener {
        void onSelected();

        void onDeselected();

        void onSelectedAt(int index);
    }

}
