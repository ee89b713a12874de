/*
 * Null-tolerant readers for org.json values, for subclasses that parse server data. Each getter
 * turns a missing key, a wrong type or a null container into null instead of throwing, so callers
 * can chain lookups and test the result once at the end.
 */
package com.mivatra.main.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForJsonObject {
    protected JSONObject getObject( JSONObject jsonObject, String key) {
        if(jsonObject==null) return null;
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    protected JSONObject getObject( JSONArray jsonArray, int key) {
        try {
            // A negative index passes this test but makes getJSONObject throw, which also ends in
            // null.
            if(jsonArray.length()>key){
                return jsonArray.getJSONObject(key);
            }
            else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    protected JSONArray getArray( JSONObject jsonObject, String key) {
        if(jsonObject==null) return null;
        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    protected String getString(JSONObject jsonObject, String key) {
        if(jsonObject==null) return null;
        try {
            Object object = jsonObject.get(key);
            // Only a real string counts; a number or boolean under the key gives null rather than
            // its text.
            if(object instanceof String) {
                return (String)object;
            }
        } catch (JSONException e) {
        }

        return null;
    }

    protected Integer getInteger(JSONObject jsonObject, String key) {
        if(jsonObject==null) return null;
        try {
            Object object = jsonObject.get(key);
            // Only values held as Integer pass; a number org.json stores as Long or Double, such
            // as 3.5, gives null.
            if(object instanceof Integer) {
                return (Integer) object;
            }
        } catch (JSONException e) {
        }

        return null;
    }

    protected Boolean getBoolean(JSONObject jsonObject, String key) {
        if(jsonObject==null) return null;
        try {
            Object object = jsonObject.get(key);
            if(object instanceof Boolean) {
                return (Boolean)object;
            }
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * A missing or non-boolean value, including the text "true", falls back to defaultValue.
     */
    protected boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        Boolean value = getBoolean(jsonObject, key);
        return value!=null?value:defaultValue;
    }

    protected Integer toInteger(String value, Integer defaultValue) {
        try {
            // A null or non-numeric string makes valueOf throw NumberFormatException, so both
            // cases return defaultValue, while "12" gives 12.
            return Integer.valueOf(value);
        }
        catch (NumberFormatException e) {
        }

        return defaultValue;
    }
}
