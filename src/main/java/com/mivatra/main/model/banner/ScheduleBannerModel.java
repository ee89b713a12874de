/*
 * Fetches the banner for one schedule from the server and hands it to the caller's listener,
 * through one shared instance. A counter tags each request so that only the most recent load
 * reports back.
 */
package com.mivatra.main.model.banner;

import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleBannerModel {
    private static ScheduleBannerModel instance;

    private int requestId = 0;
    public static ScheduleBannerModel getInstance() {
        if(instance==null) {
            instance = new ScheduleBannerModel();
        }

        return instance;
    }

    public void load(String scheduleId, Listener listener) {
        String url = ApiEndpoints.getScheduleBannerUrl(scheduleId);
        // E.g. loading schedule A takes id 1 and then schedule B takes id 2; when A's reply
        // arrives its captured 1 differs from 2, so it is dropped and A's listener never hears
        // back.
        int requestId = this.requestId + 1;
        this.requestId = requestId;
        // Responses of superseded requests are ignored
        Http.getInstance().init().get(url, null,
                response -> {
                    if(requestId!=ScheduleBannerModel.this.requestId) return;
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        listener.onLoaded(new BannerData.Banner().setData(json));
                    } catch (JSONException e) {
                        // Unparsable JSON here and a request error below both deliver null, so
                        // listeners must check for it.
                        listener.onLoaded(null);
                    }
                },
                error -> {
                    if(requestId!=ScheduleBannerModel.this.requestId) return;
                    listener.onLoaded(null);
                });
    }

    public interface Listener {
        void onLoaded(BannerData.Banner banner);
    }
}
