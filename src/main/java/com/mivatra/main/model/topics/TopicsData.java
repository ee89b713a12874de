/*
 * One topics entry, filled from JSON by update with a base-prefixed image path, that can produce
 * WebViewFragment data.
 */
package com.mivatra.main.model.topics;

import com.mivatra.main.display.WebViewFragment;
import com.mivatra.main.model.ForJsonObject;

import org.json.JSONObject;

public class TopicsData extends ForJsonObject {

    public String title;
    public String selector;
    public String image;
    public String url;
    public String urltitle;
    public String action;
    public boolean movie;

    /**
     * Only url is copied; the other BundleData fields are not set here.
     */
    public WebViewFragment.BundleData toBundleData() {
        WebViewFragment.BundleData bd = new WebViewFragment.BundleData();
        bd.url = this.url;

        return bd;
    }

    /**
     * JSON keys differ from field names: "text" fills title, "title" fills urltitle, "return"
     * fills url, and image is basePath followed by the "file" value.
     */
    public void update(JSONObject jsonObject, String basePath) {
        title = getString(jsonObject, "text");
        image = basePath + getString(jsonObject, "file");
        url = getString(jsonObject, "return");
        movie = getBoolean(jsonObject, "movie");

        urltitle = getString(jsonObject, "title");
        selector = getString(jsonObject, "selector");
        action = getString(jsonObject, "action");
    }
}
