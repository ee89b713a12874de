/*
 * Inflates the info-content layout into a ConstraintLayout and keeps a reference to its WebView.
 * The class offers no methods beyond its constructors, so what the WebView shows is not set here.
 */
package com.mivatra.main.content.top.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivatra.R;

public class HomeGameInfoItemView extends ConstraintLayout {

    private WebView infoWebView;

    public HomeGameInfoItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_home_info_content_view, this);
        infoWebView = findViewById(R.id.infoWebView);
    }

    public HomeGameInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeGameInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
