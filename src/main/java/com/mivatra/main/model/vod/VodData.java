/*
 * Holds one video entry read from a JSON object, with each field filled through the ForJsonObject
 * getters; VodModel builds one per element of the "vodlist" array.
 */
package com.mivatra.main.model.vod;

import android.content.Context;

import com.mivatra.main.model.ForJsonObject;

import org.json.JSONObject;

public class VodData extends ForJsonObject {
    public Integer movie_id;
    public String title;
    public String m3u8url;
    public String game_date;
    public String thumburl;
    public String regist_ts;
    public Integer playtime;


    /**
     * Overwrites every field from the given object and returns this, so a new instance can be
     * filled and used in one expression.
     */
    public VodData update(Context context, JSONObject json) {
        this.movie_id = getInteger(json, "movie_id");
        this.title = getString(json, "title");
        this.m3u8url = getString(json, "m3u8url");
        this.game_date = getString(json, "game_date");
        this.thumburl = getString(json, "thumburl");
        this.regist_ts = getString(json, "regist_ts");
        this.playtime = getInteger(json, "playtime");
        return this;
    }
}
