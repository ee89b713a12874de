/*
 * Fetches the update JSON from the endpoint given by ApiEndpoints through the shared Http client
 * and turns it into an UpdateData. Results come back asynchronously through the Listener. A parsed
 * object goes to onComplete. Network failures and parse failures both go to onError as a
 * VolleyError, so callers handle one error type.
 */
package com.mivatra.main.model.update;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import org.json.JSONObject;

public class UpdateModel {

    private static final String TAG = "force update";

    private static UpdateModel instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards; the model keeps
     * no other state.
     */
    public static UpdateModel getInstance() {
        if (instance == null) {
            instance = new UpdateModel();
        }
        return instance;
    }

    public interface Listener {
        void onComplete(UpdateData data);
        void onError(VolleyError error);
    }

    public void loadData(final Listener listener) {
        String url = ApiEndpoints.getForceUpdateJsonUrl();

        Http.getInstance()
                .init()
                .get(
                        url,
                        null,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                LogUtil.logWarning(TAG, "**** Success");

                                // A null response calls neither listener method, so the caller
                                // gets no callback at all in that case.
                                if (response != null) {
                                    UpdateData updateData;
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.toString());
                                        updateData = new UpdateData().setData(jsonObject);
                                    } catch (Exception e) {
                                        // Wrapping the exception in ParseError lets a malformed
                                        // body reach the same onError path as network errors, and
                                        // the return keeps onComplete from running without a
                                        // result.
                                        listener.onError(new ParseError(e));
                                        return;
                                    }
                                    listener.onComplete(updateData);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtil.logWarning(TAG, "==== ERROR");
                                listener.onError(error);
                            }
                        }
                );
    }
}
