/*
 * Fetches a table of ad weights by POST from a fixed config endpoint through the shared Http
 * helper and hands it to the registered listener. A successful response is parsed as a flat JSON
 * object whose values must all read as ints. If parsing fails or the request errors, the listener
 * instead receives an empty, non-null map with isError set to true.
 */
package com.mivatra.main.admanager.adinterstitial.params;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInterstitialParamLoader {

    public interface InterstitialParamLoadListener {
        /**
         * params maps each JSON key to its int weight; when isError is true the map is empty.
         */
        void onFinishedLoadParam(Map<String, Integer> params, boolean isError);
    }

    /**
     * The callbacks read this field when the response arrives, so overlapping fetches on one
     * loader all report to the listener set last.
     */
    private InterstitialParamLoadListener mLoadListener;

    public void fetchAdInterstitialParams(Context context, InterstitialParamLoadListener loadListener) {
        mLoadListener = loadListener;
        Http.getInstance().init().post("https://config.example/is_ad_control/ads_android_jp.php", null, new Response.Listener<String>() {
            /**
             * Called when a response is received.
             *
             * @param response
             */
            @Override
            public void onResponse(String response) {
                boolean isError = false;
                Map<String, Integer> params = null;
                try {
                    // A JSONException from parsing is turned into an empty map plus the error
                    // flag, so the listener is still called.
                    params = createInterstitialRatioParams(response);
                } catch (JSONException e) {
                    isError = true;
                    params = new HashMap<String, Integer>();
                }

                if(mLoadListener != null) {
                    mLoadListener.onFinishedLoadParam(params, isError);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                boolean isError = true;
                Map<String, Integer> params = new HashMap<String, Integer>();

                if(mLoadListener != null) {
                    mLoadListener.onFinishedLoadParam(params, isError);
                }
            }
        });
    }

    /**
     * Example: {"a":3,"b":1} yields {a=3, b=1}. A value that cannot be read as an int throws
     * JSONException and discards the whole table.
     */
    private Map<String, Integer> createInterstitialRatioParams(Object response) throws JSONException {
        Map<String, Integer> ratioParams = new HashMap<>();
        String responseString = response.toString();
        JSONObject json = new JSONObject(responseString);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()){
            String key = keys.next();
            int value = json.getInt(key);
            ratioParams.put(key, value);
        }
        return ratioParams;
    }
}
