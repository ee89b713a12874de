/*
 * Shows a screen whose toolbar back arrow closes the activity and whose image view is reloaded
 * with a remote logo each time the screen resumes. onCreate sets the image view reference that
 * onResume loads into.
 */
package com.mivatra.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.mivatra.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class DiscoverActivity extends BaseActivity {

    ImageView discoverLogoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);

        final Toolbar  toolbar = findViewById(R.id.discoverToolbar);
        // Drawable.setTint exists only from API 21, so older versions get the untinted resource.
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable backIcon = getDrawable(R.drawable.ic_icon_arrow_back);
            backIcon.setTint(Color.BLACK);
            toolbar.setNavigationIcon(backIcon);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_icon_arrow_back);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        discoverLogoView = findViewById(R.id.discoverLogoView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the logo again on every return to the
        // screen, and NO_STORE keeps it out of Picasso's disk cache.
        Picasso.get()
            .load("https://s3-ap-northeast-1.amazonaws.com/at-eagles-assets/top_menu/r_logo/discover.png")
            .networkPolicy(NetworkPolicy.NO_STORE)
            .into(discoverLogoView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
