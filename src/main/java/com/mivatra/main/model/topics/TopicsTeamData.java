/*
 * Team topics entry filled from a JSON object; unlike TopicsData it also reads "key" and stores
 * the "file" value as image with no base path.
 */
package com.mivatra.main.model.topics;

import com.mivatra.main.model.ForJsonObject;

import org.json.JSONObject;

public class TopicsTeamData extends ForJsonObject {

    public String key;
    public String title;
    public String selector;
    public String image;
    public String url;
    public String urltitle;
    public String action;
    public boolean movie;

    /**
     * Keys map as in TopicsData: "text" to title, "title" to urltitle, "return" to url.
     */
    public void update(JSONObject jsonObject) {
        key = getString(jsonObject, "key");
        title = getString(jsonObject, "text");
        image = getString(jsonObject, "file");
        url = getString(jsonObject, "return");
        movie = getBoolean(jsonObject, "movie");

        urltitle = getString(jsonObject, "title");
        selector = getString(jsonObject, "selector");
        action = getString(jsonObject, "action");
    }
}
