/*
 * Constants shared across the module: analytics event names, the production and staging base URLs,
 * and analytics ids, of which DiscoverManagerImp picks the staging application id only after
 * setStaging(true).
 */
package jp.co.valvilio.sdtd.discover;

public class DiscoverConfig {
    public static final String EVENT_VISIT_PREVIEW = "visitPreview";
    public static final String EVENT_TAP_SHOW_MORE = "tapShowMore";

    public static final String BASE_URL_PROD = "https://api.discover-service.example/discover/";
    public static final String BASE_URL_STG = "https://api.discover-service.example/stg/discover/";

    public static final int ANALYTICS_ACCOUNT_ID = 477;
    public static final int ANALYTICS_APPLICATION_ID = 1;
    public static final int ANALYTICS_APPLICATION_ID_STG = 999;
}
