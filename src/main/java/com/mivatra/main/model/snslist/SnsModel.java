/*
 * Loads the social-media feed from ApiEndpoints.getSnsUrl and keeps the parsed posts in one shared
 * instance. fetch sends the GET through Http. On a response, the "result" array is parsed into
 * SnsData objects and the list goes to the registered listener. An empty array, a parse exception
 * or a request error reaches the listener through onErrorSns instead. getCount and getData read
 * the same list, so they see it empty from the moment fetch starts until a response is parsed.
 */
package com.mivatra.main.model.snslist;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.model.ForJsonObject;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsModel extends ForJsonObject {

    public interface SnsModelListener {
        void onLoadSns(ArrayList<SnsData> snsDataArrayList);
        void onErrorSns(Object error);
    }

    /**
     * Set by the first constructor call; getInstance returns it afterwards.
     */
    private static SnsModel _instance;

    private ArrayList<SnsData> snsDataArrayList = new ArrayList<>();
    /**
     * Only one listener is held; setListener replaces any earlier one, and callbacks are dropped
     * while it is null.
     */
    private SnsModelListener snsModelListener = null;

    private SnsModel() {
        if (_instance == null) {
            _instance = this;
        }
    }

    private void callFailed(Object error) {
        if (snsModelListener != null) {
            snsModelListener.onErrorSns(error);
        }
    }

    private void callSuccess(ArrayList<SnsData> snsDataList) {
        if (snsModelListener != null) {
            snsModelListener.onLoadSns(snsDataList);
        }
    }

    public static SnsModel getInstance() {
        if(_instance == null) return new SnsModel();
        return _instance;
    }

    public void update(Context context, String date_str) {
        fetch();
    }

    public void fetch() {
        snsDataArrayList.clear();

        String url = ApiEndpoints.getSnsUrl();

        Http.getInstance().init().get(url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String text = response.toString();
                            JSONObject jsonObject = new JSONObject(text);
                            JSONArray resultArray = jsonObject.getJSONArray("result");
                            // An empty "result" array is treated as a failure and reported with a
                            // null error, leaving the list empty.
                            if (resultArray.length() <= 0) {
                                callFailed(null);
                                return;
                            }

                            snsDataArrayList.clear();
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject itemObject = resultArray.getJSONObject(i);
                                SnsData snsData = new SnsData().setData(itemObject);
                                if (snsData != null) {
                                    snsDataArrayList.add(snsData);
                                }
                            }

                            // The listener receives the model's own list, which the next fetch
                            // clears in place.
                            callSuccess(snsDataArrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Malformed JSON or a missing "result" key lands here, and the
                            // listener cannot tell it from the empty case because both pass null.
                            callFailed(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callFailed(error);
                    }
                });
    }

    public int getCount() {
        return snsDataArrayList.size();
    }

    public SnsData getData(int idx) {
        if(snsDataArrayList.size() > idx) {
            return snsDataArrayList.get(idx);
        }
        return null;
    }

    public SnsModel setListener(SnsModelListener listener) {
        snsModelListener = listener;
        return this;
    }
}
