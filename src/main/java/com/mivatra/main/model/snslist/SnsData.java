/*
 * Holds one social-media post parsed from a JSON object: setData copies its string fields and
 * turns each object in the "Medias" array into a Media entry, and getSnsType maps the raw Type
 * string to the SnsType enum.
 */
package com.mivatra.main.model.snslist;

import com.mivatra.main.model.ForJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsData extends ForJsonObject {

    public String Key;
    public String Type; // { twitter, facebook }
    public String Text;
    public String Date;
    public String ID;
    public ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * Matching is exact and case-sensitive: "twitter" and "facebook" map to their constants, while
     * null or any other value, such as "Twitter", gives UNKNOWN.
     */
    public SnsType getSnsType() {
        if (Type == null) {
            return SnsType.UNKNOWN;
        }

        switch (Type) {
            case "twitter":
                return SnsType.TWITTER;
            case "facebook":
                return SnsType.FACEBOOK;
            default:
                return SnsType.UNKNOWN;
        }
    }

    public SnsData setData(JSONObject data) {
        Key = getString(data, "Key");
        Type = getString(data, "Type");
        Text = getString(data, "Text");
        Date = getString(data, "Date");
        ID = getString(data, "ID");

        // Media entries are appended, so a second setData call on one object keeps the first
        // call's entries too; array items for which getObject returns null are skipped.
        JSONArray medias = getArray(data, "Medias");
        if(medias != null) {
            for (int i = 0; i < medias.length(); i++) {
                JSONObject mediasObject = getObject(medias, i);
                if (mediasObject != null) {
                    Media media = new Media().setData(mediasObject);
                    mediaList.add(media);
                }
            }
        }

        return this;
    }

    public enum SnsType {
        TWITTER,
        FACEBOOK,
        UNKNOWN
    }

    public class Media extends ForJsonObject {
        public String Type;
        public String Media_url;

        public Media setData(JSONObject data) {
            Type = getString(data, "Type");
            Media_url = getString(data, "Media_url");

            return this;
        }
    }
}
