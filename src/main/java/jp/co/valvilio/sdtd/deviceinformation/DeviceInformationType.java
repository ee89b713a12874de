package jp.co.valvilio.sdtd.deviceinformation;

/**
 * Which device id a legacy id was taken from.
 */
public enum DeviceInformationType {
    ANDROID_ID
}
