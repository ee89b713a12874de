package com.valvilio.tech.mobile.push.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing the type of push notifications that a given device will receive
 */
public class GetDenyTypeResult {

    private final Map<String, FilterType> pushTypes = new HashMap<>();

    /**
     * @param json the data response from the server
     * @throws JSONException if the data does not contain the corresponding fields (i.e.
     *                       pushtype)
     */
    public GetDenyTypeResult(JSONObject json) throws JSONException {
        String pushtype = json.getString("pushtype");
        // There is no deny types assigned for the device
        if (pushtype.length() == 0) {
            return;
        }

        for (String x : pushtype.split("&", -1)) {
            int key = x.indexOf('=');
            pushTypes.put(x.substring(0, key), FilterType.fromInteger(Integer.parseInt(x.substring(key + 1))));
        }
    }

    public Map<String, FilterType> getPushTypes() {
        return pushTypes;
    }

}
