/*
 * Builds the POST for the token endpoint from a TokenParam. Client credentials, grant type and
 * joined scopes are always sent, then the grant type decides which other body parameters are
 * required or optional, and GLOBAL_ID also switches the path. Password grants attach a JSON object
 * of device details and an Accept-Language header. Missing required values throw
 * IllegalArgumentException during construction, before the request can be queued, and the response
 * is checked for an error payload before a custom deserializer builds the TokenResult.
 */
package jp.co.valvilio.api.rae.engine;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.api.rae.engine.model.GrantType;
import jp.co.valvilio.api.rae.engine.model.SolvedChallenge;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.deviceinformation.DeviceInformation;

final class TokenRequest extends EngineRequest<TokenResult> {

    TokenRequest(EngineClient client,
                 TokenParam tokenParam,
                 Response.Listener<TokenResult> responseListener,
                 Response.ErrorListener errorListener) {
        super(client, responseListener, errorListener);
        setMethod(Method.POST);
        setUrlPath("engine/token");
        setBodyParam("client_id", client.getClientId());
        setBodyParam("client_secret", client.getClientSecret());
        // grant_type and scope are set before the switch, so every grant sends them, including
        // CLIENT_CREDENTIALS, which adds nothing else.
        setBodyParam("grant_type", tokenParam.getGrantType().getValue());
        setBodyParam("scope", RequestUtils.joinScopes(tokenParam.getScopes()));

        switch (tokenParam.getGrantType()) {
            case REFRESH_TOKEN:
                // Only null is rejected here, so an empty refresh token or authorization code is
                // still sent.
                if (tokenParam.getRefreshToken() == null) {
                    throw new IllegalArgumentException("Refresh-Token must be set");
                }
                setBodyParam("refresh_token", tokenParam.getRefreshToken());
                break;

            case AUTHORIZATION_CODE:
                if (tokenParam.getAuthorizationCode() == null) {
                    throw new IllegalArgumentException("Authorization-Code must be set");
                }
                setBodyParam("code", tokenParam.getAuthorizationCode());
                break;

            case PASSWORD:
                final String username = tokenParam.getUsername();
                final String password = tokenParam.getPassword();
                // TextUtils.isEmpty rejects empty strings as well as null, so "" for either field
                // throws, unlike the GLOBAL_ID case below.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    setBodyParam("username", username);
                    setBodyParam("password", password);
                } else {
                    throw new IllegalArgumentException("Username/Password must be set");
                }

                // Optional
                String serviceId = tokenParam.getServiceId();
                if (serviceId != null) {
                    setBodyParam("service_id", serviceId);
                }

                // Optional
                SolvedChallenge solvedChallenge = tokenParam.getSolvedChallenge();
                if (solvedChallenge != null) {
                    // Gson serialises the runtime class, so the challenge travels as one JSON
                    // string using that class's SerializedName keys.
                    Gson gson = new Gson();
                    String challengerParameters = gson.toJson(solvedChallenge);
                    setBodyParam("challenger_parameters", challengerParameters);
                }

                // Tracking data is added only for this grant; addTrackingParameters throws for any
                // other grant type.
                addTrackingParameters(tokenParam);
                break;

            case CLIENT_CREDENTIALS:
                // Nothing to do
                break;

            case GLOBAL_ID:
                // Only null is checked here, so an empty username or password passes.
                if (tokenParam.getUsername() != null
                        && tokenParam.getPassword() != null) {
                    // Replaces the engine/token path set above; grant_type and scope are still
                    // sent.
                    setUrlPath("engine/gtoken");
                    setBodyParam("username", tokenParam.getUsername());
                    setBodyParam("password", tokenParam.getPassword());

                    // Optional
                    if (tokenParam.getMallId() != null) {
                        setBodyParam("mall_id", tokenParam.getMallId());
                    }

                    // Optional
                    if (tokenParam.getLoginRoute() != null) {
                        setBodyParam("login_route", tokenParam.getLoginRoute());
                    }
                } else {
                    throw new IllegalArgumentException("Username/Password must be set");
                }
                break;

            default:
                // Reached for a GrantType constant without a case above. A null grant type would
                // already have failed with NullPointerException at getValue.
                throw new AssertionError("Unknown GrantType: " + tokenParam.getGrantType());
        }
    }

    /**
     * Collects device details into a map and sends it as one JSON body field, then sets
     * Accept-Language from the user's preferred languages. Optional details whose source returns
     * null are left out of the map rather than sent as null.
     */
    private void addTrackingParameters(TokenParam tokenParam) {
        GrantType grantType = tokenParam.getGrantType();
        if (grantType != GrantType.PASSWORD) {
            throw new IllegalArgumentException();
        }
        Map<String, Object> trackingParameters = new HashMap<>();
        // A privacy policy version from the caller wins; otherwise a fixed default string is sent.
        String privacyPolicyVersion = tokenParam.getPrivacyPolicyVersion() != null ? tokenParam.getPrivacyPolicyVersion() : "20170213";
        trackingParameters.put("pp_version", privacyPolicyVersion);
        trackingParameters.put("device_model_identifier", DeviceInformation.getModelIdentifier());
        trackingParameters.put("device_fp", DeviceInformation.getFingerprint());
        trackingParameters.put("time_zone", DeviceInformation.getDeviceTimezoneOffset());
        trackingParameters.put("application_identifier", DeviceInformation.getCurrentApplication().getPackageName());
        String platformSpecifier = DeviceInformation.getPlatformSpecifier();
        // With a platform specifier the value reads "Android <specifier>/<release>"; without one
        // it reads "Android/<release>".
        String osInfo = platformSpecifier != null ? "Android " + platformSpecifier + "/" + Build.VERSION.RELEASE : "Android" + "/" + Build.VERSION.RELEASE;
        trackingParameters.put("os_info", osInfo);

        String deviceName = DeviceInformation.getDeviceName();
        if (deviceName != null) {
            // URL-safe Base64 with no padding or line breaks uses '-' and '_' and drops trailing
            // '=', so "ab" becomes "YWI" rather than "YWI=".
            String encodedDeviceName = Base64.encodeToString(deviceName.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            trackingParameters.put("device_name", encodedDeviceName);
        }
        Location lastKnownLocation = DeviceInformation.getLastKnownLocation();
        if (lastKnownLocation != null) {
            // Stored as numbers, so longitude and latitude appear unquoted in the JSON.
            trackingParameters.put("longitude", lastKnownLocation.getLongitude());
            trackingParameters.put("latitude", lastKnownLocation.getLatitude());
        }

        String carrierName = DeviceInformation.getCellularOperator();
        if (carrierName != null) {
            // Encoded the same way as the device name.
            String encodedCarrierName = Base64.encodeToString(carrierName.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            trackingParameters.put("carrier_name", encodedCarrierName);
        }

        String networkType = DeviceInformation.getDataNetworkTechnology();
        if (networkType != null) {
            trackingParameters.put("network_type", networkType);
        }

        Gson gson = new GsonBuilder().create();
        String trackingParametersJson = gson.toJson(trackingParameters);
        setBodyParam("tracking_parameters", trackingParametersJson);

        // Languages get decreasing quality values, stopping once the quality drops to 0.5
        StringBuilder acceptLanguageHeader = new StringBuilder();
        float maxQuality = 1.0F;
        // notFirst is true only before the first entry, so the separator is written before every
        // entry except the first.
        boolean notFirst = true;
        for (String preferredLanguage : DeviceInformation.getUserPreferredLanguages()) {
            if (!notFirst) {
                acceptLanguageHeader.append(", ");
            }
            notFirst = false;
            acceptLanguageHeader.append(preferredLanguage).append(";q=").append(maxQuality);
            // Rounding to one decimal keeps float error out of the header, so each step lands on a
            // tenth. Trace: q values 1.0, 0.9, 0.8, 0.7 and 0.6 are written, and the loop breaks
            // after computing 0.5, so at most five languages appear, for example "en-US;q=1.0,
            // ja;q=0.9". An empty list yields an empty header value.
            maxQuality = Math.round((maxQuality - 0.1F) * 10) / 10.0F;
            if (maxQuality <= 0.5) {
                break;
            }
        }
        setHeader("Accept-Language", acceptLanguageHeader.toString());
    }

    @Override
    protected TokenResult parseResponse(String responseString) throws JsonSyntaxException, VolleyError {
        // A Gson with the TokenResult deserializer is built on every call.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(TokenResult.class, new RequestUtils.TokenResultDeserializer())
                .create();

        final JsonParser jsonParser = new JsonParser();
        final JsonObject jsonObject = jsonParser.parse(responseString).getAsJsonObject();
        // The error check runs before deserialisation; any EngineException from it is rewrapped
        // with request context by EngineRequest.parseResponse. The response must be a JSON object,
        // or getAsJsonObject throws.
        RequestUtils.checkForError(jsonObject);
        return gson.fromJson(jsonObject, TokenResult.class);
    }
}
