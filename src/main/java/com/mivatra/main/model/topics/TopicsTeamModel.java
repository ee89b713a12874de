/*
 * Fetches team topics from ApiEndpoints.getTeamTopicsUrl and keeps them in a shared instance,
 * whose list getCount and getData read. fetch empties the current list and sends the GET through
 * Http. On a response, it rebuilds the list from the "result" array and passes it to the
 * registered listener. A failed request calls the listener with null instead.
 */
package com.mivatra.main.model.topics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsTeamModel {

    /**
     * One listener at a time; setListener replaces it, and results are dropped while it is null.
     */
    private OnTopicsTeamModelListener listener = null;
    protected ArrayList<TopicsTeamData> _data;
    private static TopicsTeamModel _instance;

    public interface OnTopicsTeamModelListener {
        void onFetchTopics(ArrayList data);
    }

    public static TopicsTeamModel getInstance() {
        if(_instance == null) return new TopicsTeamModel();
        return _instance;
    }

    private TopicsTeamModel() {
        if (_instance == null) {
            _instance = this;

            _init();
        }
    }

    private void callListener(ArrayList data) {
        if (listener != null) {
            listener.onFetchTopics(data);
        }
    }

    protected void _init() {
        _data = new ArrayList<>();
    }

    protected void _update(Object data) {
        // Assigning a new list leaves the earlier list object as it was; parse errors are only
        // printed, and items read before the failure are kept.
        _data = new ArrayList<>();
        try {
            String text = data.toString();
            JSONObject jsonObject = new JSONObject(text);
            JSONArray resultArray = jsonObject.getJSONArray("result");

            int l = resultArray.length();
            for (int i = 0; i < l; i++) {
                JSONObject item = resultArray.getJSONObject(i);

                TopicsTeamData topics = new TopicsTeamData();
                topics.update(item);

                _data.add(topics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetch() {
        // Clearing in place also empties the list last passed to the listener, and getCount reads
        // 0 until the response arrives.
        _data.clear();
        String url = ApiEndpoints.getTeamTopicsUrl();

        Http.getInstance().init().get(url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _update(response);
                        callListener(_data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callListener(null);
                    }
                });
    }

    public int getCount() {
        return _data.size();
    }

    /**
     * Returns null for an index at or past the end.
     */
    public TopicsTeamData getData(int idx) {
        if(_data == null) return null;
        if(_data.size() > idx) {
            return _data.get(idx);
        }
        return null;
    }

    public TopicsTeamModel setListener(OnTopicsTeamModelListener listener) {
        this.listener = listener;
        return this;
    }
}
