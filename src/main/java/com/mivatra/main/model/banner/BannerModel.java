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

    private Listener listener;

    private BannerModel() {

    }

    public static BannerModel getInstance() {
        if(instance==null) {
            instance = new BannerModel();
        }

        return instance;
    }

    /**
     * Sets the listener that loaded data goes to; with null (a screen whose views are gone), data
     * that arrives later goes nowhere.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener receives a BannerData in every outcome. Bad JSON or a request error give an
     * empty instance, so callers need not check for null. It is the model's listener until
     * setListener changes it.
     */
    public void loadData(Listener listener) {
        setListener(listener);
        Http http = Http.getInstance().init();
        http.get(
                ApiEndpoints.getBannerJsonUrl(),
                null, response -> {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        deliver(new BannerData().setData(json, null,null));
                    } catch (JSONException e) {
                        deliver(new BannerData().setData(null,null,null));
                    }
                },
                error -> {
                    deliver(new BannerData().setData(null,null,null));
                });
    }

    private void deliver(BannerData banners) {
        if (listener != null) {
            listener.onLoadData(banners);
        }
    }

    public interface Listener {
        void onLoadData(BannerData banners);
    }
}
