/*
 * Fetches the topics list from ApiEndpoints.getTopicsUrl through Http and parses each item of the
 * response's "result" array into a TopicsData, prefixing images with the assets base URL. One
 * instance is shared, but fetch takes its listener per call. That listener receives either the
 * parsed list or onErrorTopics for a failed request.
 */
package com.mivatra.main.model.topics;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsModel {

    protected ArrayList<TopicsData> _data;
    private static TopicsModel _instance;

    public interface OnTopicsModelListener {
        void onFetchTopics(ArrayList data);
        void onErrorTopics();
    }

    /**
     * The first call constructs the model, whose constructor stores itself; later calls return
     * that object.
     */
    public static TopicsModel getInstance() {
        if(_instance == null) return new TopicsModel();
        return _instance;
    }

    private TopicsModel() {
        if (_instance == null) {
            _instance = this;

            _init();
        }
    }

    protected void _init() {
        _data = new ArrayList<>();
    }

    protected void _update(Context context, Object data) {
        // A new list replaces the old one instead of clearing it, so a list handed to an earlier
        // listener is left unchanged.
        _data = new ArrayList<>();
        try {
            final String basePath = ApiEndpoints.getAssetsBaseUrl();

            String text = data.toString();
            JSONObject jsonObject = new JSONObject(text);
            JSONArray resultArray = jsonObject.getJSONArray("result");

            int l = resultArray.length();
            for (int i = 0; i < l; i++) {
                JSONObject item = resultArray.getJSONObject(i);

                TopicsData topics = new TopicsData();
                topics.update(item, basePath);
                _data.add(topics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetch(final Context context, final OnTopicsModelListener listener) {
        String url = ApiEndpoints.getTopicsUrl();

        Http.getInstance().init().get(url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _update(context, response);
                        if (listener != null) {
                            listener.onFetchTopics(_data);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onErrorTopics();
                        }
                    }
                });
    }
}
