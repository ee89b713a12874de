package com.mivatra.main.util;

import android.app.Activity;
import android.view.View;

/**
 * Click listener of the promotion dialog's main button for the update and perform-action
 * selectors: hands the tap to PromotionDialogManager.handleButtonClick with the values it was made
 * with.
 */
public class PromotionButtonClickListener implements View.OnClickListener {
    private final PromotionDialogManager manager;
    private final Activity activity;
    private final String selector;
    private final String url;
    private final String pageTitle;
    private final String modal;

    public PromotionButtonClickListener(PromotionDialogManager manager, Activity activity, String selector, String url, String pageTitle, String modal) {
        this.manager = manager;
        this.activity = activity;
        this.selector = selector;
        this.url = url;
        this.pageTitle = pageTitle;
        this.modal = modal;
    }

    @Override
    public void onClick(View v) {
        PromotionDialogManager.handleButtonClick(manager, activity, selector, url, pageTitle, modal, v);
    }
}
