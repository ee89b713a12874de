/*
 * Builds a POST request whose JSON body reports which module versions an app uses. Builder
 * assembles the body once from the hashed device ID, the platform ID, a fixed "en" locale, the
 * first module's tag and an "applications" array of uid/version pairs. build then attaches the
 * listeners. The response content is ignored, so callers learn only success or failure.
 */
package jp.co.valvilio.sdtd.versiontracker;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.valvilio.api.core.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VersionTrackRequest extends BaseRequest<Void> {
    private static final String TAG = VersionTrackRequest.class.getSimpleName();
    private JSONObject mRequestBody;

    private VersionTrackRequest(Response.Listener<Void> listener, Response.ErrorListener errorListener,
                                String url, JSONObject requestBody) {
        super(listener, errorListener);
        mRequestBody = requestBody;
        // POST
        setMethod(1);
        setUrl(url);
        setHeader("x-ping-log", "rmsdk");
    }

    @Override
    public byte[] getBody() {
        try {
            // Encodes with the same charset that getBodyContentType advertises; null is returned
            // only when that encoding is unsupported.
            return mRequestBody.toString().getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getParamsEncoding();
    }

    @Override
    public Void parseResponse(String response) throws JsonSyntaxException, JSONException, VolleyError {
        // No response content is read, since the result type is Void.
        return null;
    }

    public static class Builder {
        private final JSONObject mRequestBody;
        private final String mPingUrl;

        public Builder(Context context, String pingUrl, List<AppModuleInfo> appModulesToTrack) {
            // Rejects an empty list because the tag is read from the element at index 0.
            if (appModulesToTrack.isEmpty()) {
                throw new IllegalArgumentException("Version list must not be empty");
            }
            mPingUrl = pingUrl;
            String platformId = Integer.toString(VersionTrackerConfig.PLATFORM_ID);
            // Only the first module's tag is sent. VersionTrackerImpl builds every entry with
            // Util.getApplicationTag, so the tags match there.
            String appTag = appModulesToTrack.get(0).getTag();
            // Util.getDeviceId may return null. JSONObject.put with a null value removes the key,
            // so the body then has no "deviceid" field.
            String deviceId = Util.getDeviceId(context);
            mRequestBody = new JSONObject();
            try {
                mRequestBody.put(VersionTrackerConfig.PARAM_DEVICEID, deviceId);
                mRequestBody.put(VersionTrackerConfig.PARAM_PLATFORMID, platformId);
                mRequestBody.put(VersionTrackerConfig.PARAM_LOCALE, "en");
                mRequestBody.put(VersionTrackerConfig.PARAM_TAG, appTag);
                // Example body: {"deviceid":"<32
                // hex>","platformid":"0","locale":"en","tag":"com.example:1.0","applications":[{"appid":"U","version":"2"}]}.
                JSONArray appsArray = new JSONArray();
                for (AppModuleInfo module : appModulesToTrack) {
                    JSONObject app = new JSONObject();
                    app.put(VersionTrackerConfig.PARAM_APPID, module.getUid());
                    app.put(VersionTrackerConfig.PARAM_VERSION, module.getVersion());
                    appsArray.put(app);
                }
                mRequestBody.put(VersionTrackerConfig.PARAM_APPLICATIONS, appsArray);
            } catch (JSONException e) {
                // A JSONException is only logged, so the body may be partly filled and is still
                // used by build.
                Log.d(TAG, e.toString());
            }
        }

        public VersionTrackRequest build(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            return new VersionTrackRequest(listener, errorListener, mPingUrl, mRequestBody);
        }
    }
}
