/*
 * Shows a single image button that Glide fills from a URL. When tapped, it opens content by key
 * for a logged-in user or raises a login event otherwise. The optional sectionContainer link lets
 * this view reveal its parent section's title: showTitle is called right after the load starts and
 * again when the image is ready. bindImage must be called after construction for the view to show
 * anything or react to taps.
 */
package com.mivatra.main.content.top.homeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivatra.R;
import com.mivatra.main.content.view.AspectRatioImageView;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.navigation.NavigationState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.co.valvilio.sdtd.user.LoginManager;

public class HomeSectionGroupRequireLoginView extends ConstraintLayout {
    private AspectRatioImageView imageView;
    /**
     * The parent section, assigned by its owner; while it is null, revealing the title is skipped.
     */
    public @Nullable HomeSectionContainerView sectionContainer;

    public HomeSectionGroupRequireLoginView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public HomeSectionGroupRequireLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HomeSectionGroupRequireLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.container_view_image_button_iv_and_tv_no_bg, this);
        imageView = findViewById(R.id.vImageButton);
    }

    private void openContent(String targetContentKey, View view) {
        // The image view's context is cast to Activity, so this view must be created with an
        // Activity context.
        if (LoginManager.getInstance().isLoggedIn()) {
            ContentNavigator.getInstance().startContentByKey((Activity) imageView.getContext(), targetContentKey);
        } else {
            // When not logged in, a navigation event keyed by a string resource id is raised with
            // no data instead of opening the content.
            NavigationState.getInstance().notifyEventWithData(R.string.log_regester, null);
        }
    }

    public void bindImage(String imageUrl, String targetContentKey) {
        // A null or empty URL leaves both the image and the click handler unset, so the button
        // does nothing when tapped.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return;
        }
        Glide.with(imageView)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its default handling of the
                        // failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (sectionContainer != null) {
                            try {
                                sectionContainer.showTitle();
                            } catch (Exception e) {}
                        }
                        // Returning false lets Glide still place the drawable into the image view.
                        return false;
                    }
                })
                .into(imageView);
        
        // Also called without waiting for the load, so the title can appear even if the image
        // never arrives.
        if (sectionContainer != null) {
            try {
                sectionContainer.showTitle();
            } catch (Exception e) {}
        }

        // targetContentKey is captured here, so a later bindImage call replaces the listener with
        // the new key.
        imageView.setOnClickListener(v -> openContent(targetContentKey, v));
    }
}
