/*
 * Fetches the video list and hands it to a single registered listener. A caller gets the shared
 * instance, registers an OnVodModelListener with setListener, then calls update or fetch. fetch
 * requests the movies URL through Http, strips a "moviejson(...);" wrapper from the reply, parses
 * its "vodlist" array into VodData objects and passes the list to the listener. Every failure path
 * (bad date, empty list, parse error, network error) reports null. The listener must be set before
 * the call, because results are dropped when none is registered.
 */
package com.mivatra.main.model.vod;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.model.ForJsonObject;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodModel extends ForJsonObject {
    /**
     * Set by the first constructor call; getInstance returns it from then on.
     */
    private static VodModel instance = null;
    private OnVodModelListener onVodModelListener = null;
    public interface OnVodModelListener {
        void onLoadVod(ArrayList<VodData> vodlist);
    }
    private VodModel() {
        if (instance == null) {
            instance = this;
        }
    }
    public static VodModel getInstance() {
        return (instance != null) ? instance : new VodModel();
    }
    /**
     * Without a listener, results and failures are silently discarded.
     */
    private void callVodModelListener(ArrayList<VodData> vodlist) {
        if (this.onVodModelListener != null) {
            this.onVodModelListener.onLoadVod(vodlist);
        }
    }
    public VodModel setListener(OnVodModelListener listener) {
        this.onVodModelListener = listener;
        return this;
    }
    public void update(Context context, String date) {
        this.fetch(context, date);
    }
    /**
     * The date must be exactly 8 characters; otherwise null is reported at once, before any
     * request is sent.
     */
    public void fetch(Context context, String date) {
        final String url = ApiEndpoints.getMoviesUrl();

        if (date.length() != 8) {
            callVodModelListener(null);
            return;
        }

        Http.getInstance()
                .init()
                .get(url, null, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            ArrayList<VodData> vodlist = new ArrayList<>();
                            // Removes the wrapper from the reply text, e.g. "
                            // moviejson({\"vodlist\":[]});" becomes "{\"vodlist\":[]}"; text
                            // without the wrapper passes through unchanged.
                            String result = response.toString().replaceFirst("^\\s*moviejson\\(", "").replaceFirst("\\);\\s*$", "");

                            JSONObject json = new JSONObject(result);
                            JSONArray items = json.getJSONArray("vodlist");

                            // An empty array is reported as null rather than an empty list, so the
                            // listener sees it the same way as a failure.
                            if (items.length() <= 0) {
                                callVodModelListener(null);
                                return;
                            }

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                VodData data = new VodData().update(context, item);
                                if (data != null) {
                                    vodlist.add(data);
                                }
                            }
                            callVodModelListener(vodlist);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callVodModelListener(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors also report null, with no error detail passed
                        // on.
                        callVodModelListener(null);
                    }
                });
    }
}
