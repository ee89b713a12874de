package com.mivatra.main.model.banner;

import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created single instance, made on the first getInstance call.
 */
public class BannerModel {
    private static BannerModel instance;

    private BannerModel() {

    }

    public static BannerModel getInstance() {
        if(instance==null) {
            instance = new BannerModel();
        }

        return instance;
    }

    /**
     * The listener receives a BannerData in every outcome. Bad JSON or a request error give an
     * empty instance, so callers need not check for null.
     */
    public void loadData(Listener listener) {
        Http http = Http.getInstance().init();
        http.get(
                ApiEndpoints.getBannerJsonUrl(),
                null, response -> {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        listener.onLoadData( new BannerData().setData(json, null,null));
                    } catch (JSONException e) {
                        listener.onLoadData( new BannerData().setData(null,null,null));
                    }
                },
                error -> {
                    listener.onLoadData(new BannerData().setData(null,null,null));
                });
    }

    public interface Listener {
        void onLoadData(BannerData banners);
    }
}
