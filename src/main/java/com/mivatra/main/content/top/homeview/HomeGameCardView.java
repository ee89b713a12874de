/*
 * A card with an image and a title, filled by loadCard or loadCardFromUrl. Glide loads the image
 * asynchronously into the image view.
 */
package com.mivatra.main.content.top.homeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.R;
import com.mivatra.main.content.view.AspectRatioImageView;
import com.bumptech.glide.Glide;

public class HomeGameCardView extends FrameLayout {

    private AspectRatioImageView cardImage;
    private TextView titleText;

    public HomeGameCardView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_opening_game_schedule_card, this);
        cardImage = findViewById(R.id.openingGameScheduleImageView);
        titleText = findViewById(R.id.openingGameScheduleTitleText);
    }

    public void loadCard(Uri uri, String title) {
        // On a load failure Glide shows the ground-map drawable instead. The title is set straight
        // away, without waiting for the image.
        Glide.with(cardImage).load(uri).error(R.drawable.eagls_groundmap).into(cardImage);
        titleText.setText(title);
    }

    public void loadCardFromUrl(String uriString, String title) {
        // If parsing throws, for example on a null string, the exception is only printed, and
        // neither the image nor the title is updated.
        try {
            Uri uri = Uri.parse(uriString);
            loadCard(uri, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HomeGameCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeGameCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
