/*
 * Collects per-install values once: SDK and app info strings, the package name, the Android ID, a
 * GUID persisted in an internal file, and a date format fixed to the US locale and GMT. create is
 * the factory that gathers them. readOrCreateGuid reuses the stored GUID, or generates and writes
 * a new one when reading fails.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static device and app info.
 */
final class RatStaticInfo {
    final String sdkInfo;
    final String appInfo;
    final String packageName;
    final String androidId;
    final String guid;
    /**
     * SimpleDateFormat keeps internal state, so this shared instance must not be used from several
     * threads at once.
     */
    final SimpleDateFormat dateFormat;

    RatStaticInfo(
            String sdkInfo,
            String appInfo,
            String packageName,
            String androidId,
            String guid,
            SimpleDateFormat dateFormat) {

        this.sdkInfo = sdkInfo;
        this.appInfo = appInfo;
        this.androidId = androidId;
        this.packageName = packageName;
        this.guid = guid;
        this.dateFormat = dateFormat;
    }

    static RatStaticInfo create(Context context) {
        // Fixing the locale and zone makes the 24-hour timestamps independent of device settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return new RatStaticInfo(
                StaticInfoUtil.getSdkInfo(context),
                StaticInfoUtil.getAppInfo(),
                context.getPackageName(),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                readOrCreateGuid(context),
                dateFormat);
    }

    static String readOrCreateGuid(Context context) {
        // The file name is the package name plus a suffix, for example
        // "com.example.app_rat_sdk_guid".
        String filename = context.getPackageName() + "_rat_sdk_guid";
        Charset charset = Charset.forName("utf-8");
        // 36 is the length of a UUID's string form: 32 hex digits plus 4 hyphens.
        final int guidLen = 36;
        String guid;
        try {
            byte[] bytes = RatUtil.readFromInternalFile(context, filename, guidLen);
            guid = new String(bytes, charset);
        } catch (IOException e) {
            // Any IOException, including a missing file on first run, yields a new random UUID,
            // which is written so later calls can read it back.
            guid = UUID.randomUUID().toString();
            RatUtil.writeToInternalFile(context, filename, guid.getBytes(charset));
        }
        return guid;
    }
}
