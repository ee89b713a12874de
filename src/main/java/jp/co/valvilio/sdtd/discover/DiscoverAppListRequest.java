/*
 * Builds the GET request that fetches the list of discoverable apps and parses its response. The
 * nested Builder puts the URL together from the base URL, application name, revision, service id
 * and a language query. It passes that URL and the subscription key to the private constructor.
 * When the response arrives, parseResponse unescapes the HTML in the body and turns the JSON array
 * into a DiscoverAppList.
 */
package jp.co.valvilio.sdtd.discover;

import android.text.Html;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.sdtd.discover.models.DiscoverApp;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

import org.json.JSONException;

class DiscoverAppListRequest extends BaseRequest<DiscoverAppList> {

    /**
     * Header name that carries the subscription key on every request built here.
     */
    private static final String SUBSCRIPTION_KEY_HEADER = "Ocp-Apim-Subscription-Key";

    private DiscoverAppListRequest(String url, String subscriptionKey, Response.Listener<DiscoverAppList> listener, Response.ErrorListener errorListener) {

        super(listener, errorListener);

        setMethod(Request.Method.GET);

        setUrl(url);

        setHeader(SUBSCRIPTION_KEY_HEADER, subscriptionKey);

    }
    @Override
    protected DiscoverAppList parseResponse(String body) throws JsonSyntaxException, JSONException, VolleyError {

        // The Z in the pattern is a literal letter, not a zone offset, so the zone is fixed to GMT
        // on the next line. A new formatter is made for each call, so a non-thread-safe
        // SimpleDateFormat is never shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Date fields go through DiscoverUtil.DateDeserializer with this formatter, and all other
        // fields use Gson's defaults.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DiscoverUtil.DateDeserializer(dateFormat)).create();

            Type dataType = new TypeToken<List<DiscoverApp>>() {
        }.getType();
        // Html.fromHtml decodes HTML entities and markup in the body before Gson reads it as a
        // JSON array of DiscoverApp. Malformed JSON throws JsonSyntaxException.
        List<DiscoverApp> list = gson.fromJson(Html.fromHtml(body).toString(), dataType);

        return DiscoverAppList.of(list);
    }

    public static class Builder {
        private final String mApplicationName;
        private final String mApplicationRevision;
        private final String mServiceId;
        private String mLanguage;
        /**
         * Matches DiscoverConfig.BASE_URL_PROD and ends in a slash, because the path is appended
         * directly.
         */
        private String mBaseUrl = "https://api.discover-service.example/discover/";
        private String mSubscriptionKey = "";

        public Builder(String applicationName, String applicationRevision, String serviceId) {
            mApplicationName = applicationName;
            mApplicationRevision = applicationRevision;
            mServiceId = serviceId;
        }

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder setSubscriptionKey(String subscriptionKey) {
            mSubscriptionKey = subscriptionKey;
            return this;
        }

        public DiscoverAppListRequest build(Response.Listener<DiscoverAppList> listener, Response.ErrorListener errorListener) {

            // With no explicit language, the device's default locale language is used, falling
            // back to English when the locale has none.
            if (mLanguage == null) {
                Locale defaultLocale = Locale.getDefault();
                if (defaultLocale.getLanguage().equals("")) {
                    defaultLocale = Locale.ENGLISH;
                }
                mLanguage = defaultLocale.getLanguage();
            }

            // For example, base ".../discover/", name "news", revision "5", service "top" and
            // language "en" give ".../discover/news/5/top?lang=en".
            String path = mApplicationName + "/" + mApplicationRevision + "/" + mServiceId + "?lang=" + mLanguage;
            return new DiscoverAppListRequest(mBaseUrl + path, mSubscriptionKey, listener, errorListener);
        }
    }

}
