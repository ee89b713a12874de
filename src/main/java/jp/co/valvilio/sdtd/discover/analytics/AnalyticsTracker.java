package jp.co.valvilio.sdtd.discover.analytics;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.valvilio.sdtd.discover.DiscoverManager;

import org.json.JSONObject;

/**
 * This module is used to track and analyze events occurring within Discover module.
 */
public class AnalyticsTracker {

    private static final String ACCOUNT_ID = "acc";
    private static final String SERVICE_ID = "aid";
    private static final String STATUS = "online";
    private static final String EVENT_TYPE = "etype";
    private static final String DEVICE_BRAND = "model";
    private static final String RESOLUTION = "res";
    private static final String SCRIPT_START_TIME = "ltm";
    private static final String TIME_STAMP = "ts1";
    private static final String PERSISTENT_COOKIE = "ckp";
    private static final String SESSION_COOKIE = "cks";
    private static final String OS = "mos";
    private static final String ORIENTATION = "mori";
    private static final String BATTERY = "mbat";
    private static final String POWER_STATUS = "powerstatus";
    private static final String NETWORK_TYPE = "mnetw";
    private static final String CARRIER = "mcn";
    private static final String DEVICE_LANG = "dln";
    private static final String USER_AGENT = "ua";
    private static final String APPLICATION_VERSION = "ver";
    private static final String TIME_ZONE_OFFSET = "tzo";
    private static final String CUSTOM_PARAMETER = "cp";

    // Variables for setting the date format
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // Request queue
    private RequestQueue mQueue;

    // Application context
    private Context mContext;

    /**
     * The session id and start time are set once in the constructor, so each tracker instance is
     * one session.
     */
    private String sessionId;

    private String sessionStartTime;

    // The account ID
    private long accountId;

    // The application ID
    private long applicationId;

    // Utility object of class AnalyticUtils
    static AnalyticUtils Utils = new AnalyticUtils();

    // Executor service to perform asynchronous request sending
    private ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    /**
     * Create a request queue without a cache, using a network
     * for all network requests, and start it.
     *
     * @return The started RequestQueue
     */
    private static RequestQueue createQueue() {
        // Create a BasicNetwork object based on top of URLConnection
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Requests on this queue are never cached.
        NoCache cache = new NoCache();

        RequestQueue queue = new RequestQueue(cache, network);

        // The queue must be started, or added requests are never dispatched.
        queue.start();

        return queue;
    }

    private AnalyticsTracker(Builder builder) {
        mContext = builder.context;
        mQueue = builder.queue;

        accountId = builder.accountId;
        applicationId = builder.applicationId;

        // Get session ID using UUID generator
        sessionId = Utils.UUID();

        // Get the date in the person readable form [yyyy-MM-dd HH:mm:ss]
        sessionStartTime = Utils.formatCurrentDate(DATE_FORMAT);
    }

    /**
     * Things to be tracked for analytics.
     */
    public static class Event implements Serializable {
        private String eventType;
        private Map<String, String> customParamsMap;

        public Event eventType(String type) {
            eventType = type;
            return this;
        }

        /**
         * Null values are dropped and a repeated key overwrites the earlier value. The map is
         * created even when the value is null, which leaves it empty and sends no custom fields.
         */
        public Event customField(String key, String value) {
            if (customParamsMap == null) {
                customParamsMap = new HashMap<>();
            }
            if (value != null) {
                customParamsMap.put(key, value);
            }
            return this;
        }

        public void track() {
            // This goes through the tracker held by DiscoverManager.INSTANCE, not necessarily the
            // one whose newEvent() created the event.
            DiscoverManager.INSTANCE.getAnalyticsTracker().track(this);
        }
    }

    public Event newEvent(String type) {
        return new Event().eventType(type);
    }

    /**
     * Track the event and piggyback it for analytics
     *
     * @param event The event to track
     */
    public void track(final Event event) {
        final JSONObject data = getDataJSONObject(event);
        // The data is collected on the caller's thread before submitting, so it reflects the
        // moment of tracking. With two threads, requests may be sent in a different order than
        // events were tracked.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                sendRequest(data);
            }
        });
    }

    /**
     * Constructs the JSON object containing the data of the tracker
     *
     * @param event The event to be tracked
     * @return The JSON object request data to be sent
     */
    private JSONObject getDataJSONObject(Event event) {

        // Fields whose values are null, empty or negative are left out by the insert helpers, so
        // the set of keys varies: a west-of-UTC offset, a -1 network type or an unknown battery
        // level all produce no entry.
        JSONObject data = new JSONObject();

        // This reads connectivity when the data is built, for the status flag. sendRequest()
        // checks again when sending.
        boolean isNetworkConnected = Utils.isNetworkConnected(mContext);

        // Insert accounts id
        Utils.insertJSONData(data, ACCOUNT_ID, accountId);

        // Insert application id
        Utils.insertJSONData(data, SERVICE_ID, applicationId);

        // Insert Analytics module version
        Utils.insertJSONData(data, APPLICATION_VERSION, Utils.getModuleVersion());

        // Insert event type
        Utils.insertJSONData(data, EVENT_TYPE, event.eventType != null ? event.eventType : "");

        // Insert user defined data
        Utils.insertJSONData(data, CUSTOM_PARAMETER, Utils.getJSONMap(event.customParamsMap));

        // Insert script start time
        Utils.insertJSONData(data, SCRIPT_START_TIME, sessionStartTime);

        // Insert time zone offset
        Utils.insertJSONData(data, TIME_ZONE_OFFSET, Utils.getTimeZoneOffset().floatValue());

        // Insert display resolution
        Utils.insertJSONData(data, RESOLUTION, Utils.getResolution(mContext));

        // Insert session id into session cookie
        Utils.insertJSONData(data, SESSION_COOKIE, sessionId);

        // Insert device id into persistent cookie
        Utils.insertJSONData(data, PERSISTENT_COOKIE, Utils.getDeviceId(mContext));

        // The value is "<package>/<versionName>", e.g. "com.example.app/1.2". An unknown version
        // leaves a trailing slash.
        Utils.insertJSONData(data, USER_AGENT, Utils.getAppId(mContext) + "/"
                + Utils.getAppVersion(mContext));

        // Insert network connectivity status
        Utils.insertJSONData(data, STATUS, isNetworkConnected);

        // Insert time in seconds since 1/1/1970
        Utils.insertJSONData(data, TIME_STAMP, Utils.currentTimeSeconds());

        // Insert current battery level
        Utils.insertJSONData(data, BATTERY, Utils.convertDoubleToString(Utils.getBatteryLevel(mContext)));

        // Insert OS
        Utils.insertJSONData(data, OS, Utils.getDeviceOs());

        // Insert device orientation to data object
        Utils.insertJSONData(data, ORIENTATION, Utils.getOrientation(mContext));

        // Insert network connection mode
        Utils.insertJSONData(data, NETWORK_TYPE, Utils.getNetworkType(mContext));

        // Insert carrier name
        Utils.insertJSONData(data, CARRIER, Utils.getCarrier(mContext));

        // Insert device language
        Utils.insertJSONData(data, DEVICE_LANG, Utils.getDeviceLanguage(mContext));

        // Insert device name
        Utils.insertJSONData(data, DEVICE_BRAND, Utils.getDeviceName());

        // Insert power plug in status
        Utils.insertJSONData(data, POWER_STATUS, Utils.isCharging(mContext) ? 1 : 0);

        return data;
    }

    /**
     * Builds and sends the data to analytics service if the network is connected
     */
    void sendRequest(JSONObject requestData) {
        // If there is no connection at send time, the data is discarded with no retry or queueing.
        if (Utils.isNetworkConnected(mContext)) {
            AnalyticsRequest request = new AnalyticsRequest.Builder(requestData).build();
            mQueue.add(request);
        }
    }

    /**
     * Create a {@link AnalyticsTracker} object.
     */
    public static class Builder {

        private Context context;
        private RequestQueue queue;
        /**
         * These are ints here and are widened to the tracker's long fields.
         */
        private int accountId;
        private int applicationId;

        /**
         * Constructor
         * @param context Application's {@link Context}
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * (Optional) Specifies request queue to Discover.
         * @param queue The value for specifying the queue.
         * @return A mutable reference to the same {@link Builder} object.
         */
        public Builder setQueue(RequestQueue queue) {
            this.queue = queue;
            return this;
        }

        /**
         * Specifies account id to Discover.
         * @param accountId The value for specifying the account.
         * @return A mutable reference to the same {@link Builder} object.
         */
        public Builder setAccountId(int accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Specifies application id to Discover.
         * @param applicationId The value for specifying the application id.
         * @return A mutable reference to the same {@link Builder} object.
         */
        public Builder setApplicationId(int applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Initialize the {@link AnalyticsTracker} object.
         *
         * @return A new {@link AnalyticsTracker} instance.
         */
        public AnalyticsTracker build() {
            // A queue passed to setQueue() is used as given and is not started here. Only the
            // default queue is created and started.
            if (queue == null) {
                queue = createQueue();
            }

            if (context == null) {
                throw new IllegalStateException(
                        "Context is null. Forgot to set context");
            }

            // Zero, the unset default, is rejected, and so is any negative id.
            if(accountId <= 0) {
                throw new IllegalStateException(
                        "Forgot to call setAccountId()");
            }

            if(applicationId <= 0) {
                throw new IllegalStateException(
                        "Forgot to call setApplicationId()");
            }

            return new AnalyticsTracker(this);
        }
    }
}
