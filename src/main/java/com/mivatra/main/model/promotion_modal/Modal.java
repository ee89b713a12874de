/*
 * Describes a promotion modal as Gson reads it: a title, a background image URL, two Button-shaped
 * parts for subtitle and button, and a day interval. The code only reads and writes fields. All
 * fields are public except pageTitle, and the accessors add no logic.
 */
package com.mivatra.main.model.promotion_modal;

import com.google.gson.annotations.SerializedName;

public class Modal {
    @SerializedName("title")
    public String title;

    @SerializedName("background_image")
    public String backgroundImageURL;

    /**
     * Because this is typed as Button, a JSON subtitle is expected as an object with selector,
     * page_title, url and text keys, not a plain string.
     */
    @SerializedName("subtitle")
    public Button subtitle;

    @SerializedName("button")
    public Button button;

    /**
     * 30 is kept when the JSON leaves out days_interval; a days_interval of 0 in the JSON replaces
     * it.
     */
    @SerializedName("days_interval")
    public int daysInterval = 30;

    public class Button {
        @SerializedName("selector")
        public String selector;

        /**
         * This field is private, but Gson still fills it because it binds declared fields by
         * reflection; other code reads it through getPageTitle.
         */
        @SerializedName("page_title")
        private String pageTitle;

        /**
         * url has no getter or setter, so callers read the field directly; buttonTitle below is
         * filled from the JSON key text.
         */
        @SerializedName("url")
        public String url;

        @SerializedName("text")
        public String buttonTitle;

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getPageTitle() {
            return pageTitle;
        }

        public String getSelector() {
            return selector;
        }

        public void setButtonTitle(String buttonTitle) {
            this.buttonTitle = buttonTitle;
        }

        public void setPageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
        }

        public void setSelector(String selector) {
            this.selector = selector;
        }
    }

    public String getBackgroundImageURL() {
        return backgroundImageURL;
    }

    public Button getButton() {
        return button;
    }

    public int getDaysInterval() {
        return daysInterval;
    }

    public Button getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundImageURL(String backgroundImageURL) {
        this.backgroundImageURL = backgroundImageURL;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public void setDaysInterval(int daysInterval) {
        this.daysInterval = daysInterval;
    }

    public void setSubtitle(Button subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
