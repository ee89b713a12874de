/*
 * Constants for the coupon screen: the start URL, the URL suffix that closes the screen, the
 * coupon id header name and the JavaScript switch.
 */
package com.mivatra.main.coupon.identifier.setting;

public class MACouponSetting {

    // WEBViewのURL
    public static final String WEBVIEW_URL = "https://sp.team.example/app/coupon/";
    // WEBView 戻る判定用のURL末尾
    public static final String COUPON_BACK_SUFFIX = "/#coupon_fin";
    // クーポンIDキー
    public static final String COUPON_ID_KEY = "coupon_uuid";
    // JavaScriptを利用するか
    public static final boolean IS_USE_JAVASCRIPT = true;
}
