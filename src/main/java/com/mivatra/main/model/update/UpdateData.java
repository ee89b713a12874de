/*
 * Holds the three update fields read from a JSON object; setData fills them and returns the same
 * instance, so it can be chained right after construction.
 */
package com.mivatra.main.model.update;

import com.mivatra.main.model.ForJsonObject;

import org.json.JSONObject;

public class UpdateData extends ForJsonObject {
    public String latest_version;
    public String force_update_version;
    public String update_text;

    public UpdateData() {

    }

    public UpdateData setData(JSONObject jsonObject) {
        latest_version = getString(jsonObject, "latest_version");
        force_update_version = getString(jsonObject, "force_update_version");
        update_text = getString(jsonObject, "update_text");

        return this;
    }
}
