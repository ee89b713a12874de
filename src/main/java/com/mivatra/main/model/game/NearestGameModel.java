/*
 * Loads the nearest-games list: loadData stores the caller's listener and sends a GET to the
 * legacy today URL through the shared Http client. A successful body is parsed into a JSONObject
 * and then a NearestGameData passed to onLoadData. Parse failures and network errors both go to
 * onLoadError.
 */
package com.mivatra.main.model.game;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NearestGameModel {
    private static NearestGameModel instance = null;
    public static NearestGameModel getInstance() {
        if(null == instance) instance = new NearestGameModel();
        return instance;
    }
    private NearestGameModel(){}

    public interface Listener {
        void onLoadData(NearestGameData data);
        void onLoadError(VolleyError error);
    }
    /**
     * Holds only the latest listener and is read when a response arrives, so calling loadData
     * again before an earlier request answers sends that earlier result to the new listener.
     */
    private Listener modelListener = null;

    public void loadData(Listener listener) {
        this.modelListener = listener;
        String url = ApiEndpoints.getLegacyTodayUrl();
        Http.getInstance().get(url,
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.logWarning("main", "**** Success");
                        if(modelListener != null) {
                            JSONObject json = null;

                            try {
                                json = new JSONObject(response.toString());
                            } catch (JSONException e) {
                                // Wrapping the JSONException in ParseError hands the listener a
                                // VolleyError on both failure paths; the return keeps an unparsed
                                // response from reaching setData.
                                modelListener.onLoadError(new ParseError(e));
                                return;
                            }

                            NearestGameData data = new NearestGameData().setData(json);
                            modelListener.onLoadData(data);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.logWarning("main", "==== ERROR");
                        if(modelListener != null) {
                            modelListener.onLoadError(error);
                        }
                    }
                });
    }
}
