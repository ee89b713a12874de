package jp.co.valvilio.sdtd.discover.analytics;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import jp.co.valvilio.api.core.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that sends analytics data to the analytics server.
 */
class AnalyticsRequest extends BaseRequest<Void> {

    private static final String TAG = AnalyticsRequest.class.getSimpleName();

    private static final String URL_ANALYTICS_SERVER =
        "https://analytics.example/";

    // Name of the body parameter carrying the data
    private static final String ONLINE_PACKAGE = "cpkg_none";

    private String mData;

    /**
     * Use {@link Builder} to create an instance.
     */
    private AnalyticsRequest(String data) {
        super(null, null);

        setMethod(Request.Method.POST);
        setUrl(URL_ANALYTICS_SERVER);
        // getBody() below builds the bytes that are actually sent from mData.
        setBodyParam(ONLINE_PACKAGE, data);

        mData = data;
    }

    @Override
    public byte[] getBody() {
        try {
            // The JSON text goes after "=" without URL encoding, e.g. cpkg_none={"acc":1}.
            String query = ONLINE_PACKAGE + "=" + mData;
            return query.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The body is always encoded as UTF-8, so this header matches only while
        // getParamsEncoding() returns UTF-8, Volley's default.
        return "text/plain; charset=" + getParamsEncoding();
    }

    @Override
    public Void parseResponse(String response) throws JSONException, VolleyError {
        // The response body is ignored. Only success or failure of the request matters.
        return null;
    }

    /**
     * Construct a {@link AnalyticsRequest} instance
     */
    public static class Builder {

        private String data;

        /**
         * Constructor
         * @param data JSONObject data
         */
        public Builder(JSONObject data) {
            // The JSON is serialized here, so later changes to the JSONObject are not sent.
            this.data = data.toString();
        }

        /**
         * Initialize the {@link AnalyticsRequest} object.
         *
         * @return A new {@link AnalyticsRequest} instance.
         */
        public AnalyticsRequest build() {
            return new AnalyticsRequest(data);
        }
    }
}
