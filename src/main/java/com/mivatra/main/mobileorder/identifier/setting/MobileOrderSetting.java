/*
 * Constants for the mobile order screen: the JavaScript switch, the URL suffix that closes it, and
 * the request header names it sends.
 */
package com.mivatra.main.mobileorder.identifier.setting;

public class MobileOrderSetting {
	public static final boolean IS_USE_JAVASCRIPT = true;
	public static final String MO_BACK_SUFFIX = "/#mo_fin";
	public static final String DEVICE_TOKEN_KEY = "devicetoken";
	public static final String DEVICE_UID_KEY = "deviceuid";
	public static final String DEVICE_TYPE_KEY = "devicetype";
	public static final String ORDER_ID = "orderid";
}
