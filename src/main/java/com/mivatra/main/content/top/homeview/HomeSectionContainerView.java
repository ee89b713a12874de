/*
 * Builds a titled home-screen section as a LinearLayout inflated from a layout that holds a title
 * text view and an inner container for the section's children. The title and its color come from
 * XML attributes or applyTitle. The title view stays hidden until showTitle is called with
 * non-empty text, which child views such as HomeSectionGroupRequireLoginView do once their image
 * is bound. While the stored title is empty, the section measures itself as zero by zero, so
 * titled and untitled sections share one class.
 */
package com.mivatra.main.content.top.homeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivatra.R;

public class HomeSectionContainerView extends LinearLayout {
    /**
     * Kept for measuring and for getSectionTitle; an empty value makes the section collapse to
     * zero size.
     */
    private String sectionTitle = "";
    private int titleColor = 0xFF85010F;

    public HomeSectionContainerView(Context context) {
        super(context);
        initialize(context, null);
    }

    public HomeSectionContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public HomeSectionContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Both are set by initialize from the inflated layout, and every public method assumes they
     * are non-null.
     */
    private TextView sectionTitleView = null;
    private LinearLayout contentContainer = null;

    private void initialize(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 of the styleable is read as the title string and index 1 as the title color.
            // A missing title becomes empty, and a missing color falls back to the same default as
            // the field.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HomeSectionContainerView);
            String title = attributes.getString(0);
            sectionTitle = title != null ? title : "";
            titleColor = attributes.getColor(1, 0xFF85010F);
            attributes.recycle();
        }

        inflate(context, R.layout.container_view_home_section_container, this);
        sectionTitleView = findViewById(R.id.vHomeSectionTitleView);
        contentContainer = findViewById(R.id.clHomeSectionContainer);
        applyTitle(sectionTitle, titleColor);
        // Hidden even when a title exists, so that showTitle can reveal it later.
        sectionTitleView.setVisibility(View.GONE);
    }

    /**
     * A child that is a HomeGroupContainerView gets a back-reference to this section before it is
     * added to the inner container; other views are added as they are.
     */
    public void addSectionView(View view) {
        try {
            if (view instanceof HomeGroupContainerView) {
                HomeGroupContainerView group = (HomeGroupContainerView) view;
                group.sectionContainer = this;
            }
        } catch (Exception e) {}
        contentContainer.addView(view);
    }

    public void addGroup(String imageUrl, String targetContentKey, boolean requireLogin) {
        HomeGroupContainerView group = new HomeGroupContainerView(getContext(), false);
        group.sectionContainer = this;
        group.addLoginRequiredSection(null, imageUrl, targetContentKey, requireLogin);
        contentContainer.addView(group);
    }

    public void applyTitle(String title, int color) {
        sectionTitleView.setTextColor(color);
        setSectionTitle(title);
    }

    public void showTitle() {
        // The title stays hidden while its text is empty, so calling this on an untitled section
        // does nothing.
        if (sectionTitleView.getText().length() > 0) {
            sectionTitleView.setVisibility(View.VISIBLE);
        }
    }

    public int getContainerMeasuredHeight() {
        return contentContainer.getMeasuredHeight();
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // A section without a title takes no space
        if (sectionTitle.isEmpty()) {
        	setMeasuredDimension(0, 0);
        }
    }

    public void setSectionTitle(String title) {
        sectionTitle = title;
        sectionTitleView.setText(title);
        // requestLayout is needed because the size reported by onMeasure depends on whether the
        // title is empty.
        invalidate();
        requestLayout();
    }
}
