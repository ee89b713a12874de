/*
 * Gathers values that do not change during the app's lifetime into one record built by create: SDK
 * device info, app info, package name, Android ID and a persistent GUID. The GUID is stored in a
 * per-package internal file through InternalFileUtil and is regenerated only when reading that
 * file fails, so later launches reuse it. A date formatter is bundled for timestamp printing.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.annotation.RestrictTo
import com.valvilio.tech.mobile.analytics.DeviceInfoProvider
import util.AppInfoProvider
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Collection of static info of the Android device/app. Meaning they are unchanged during the app
 * life time.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class RatStaticInfo(
    val sdkInfo: Map<String, Any>,
    val appInfo: String,
    val packageName: String,
    val androidId: String?,
    val guid: String,
    val dateFormat: SimpleDateFormat,
) {
    companion object {
        @SuppressLint("HardwareIds")
        fun create(context: Context): RatStaticInfo {
            val dateFormat =
                SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US).apply {
                    // Pinned to GMT so formatted timestamps do not depend on the device's time
                    // zone.
                    timeZone = TimeZone.getTimeZone("GMT")
                }

            return RatStaticInfo(
                sdkInfo = DeviceInfoProvider.collectDeviceInfo(context),
                appInfo = AppInfoProvider.getAppInfo(),
                packageName = context.packageName,
                androidId =
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID,
                    ),
                guid = getOrCreateGuid(context),
                dateFormat = dateFormat,
            )
        }

        /**
         * Any IOException, including a missing or empty file, triggers a new UUID. If writing it
         * fails, the error is only reported, so this GUID is still returned but the next create
         * generates a different one.
         */
        private fun getOrCreateGuid(context: Context): String {
            val guidFilePath = "${context.packageName}_$GUID_FILE_NAME"
            val utf8 = Charset.forName("utf-8")
            return try {
                // Reads at most 36 bytes, the length of a canonical UUID string, so any extra
                // bytes in the file are ignored.
                String(InternalFileUtil.readBytes(context, guidFilePath, UUID_LENGTH), utf8)
            } catch (e: IOException) {
                val guid = UUID.randomUUID().toString()
                InternalFileUtil.writeBytes(context, guidFilePath, guid.toByteArray(utf8))
                guid
            }
        }

        private const val GUID_FILE_NAME = "rat_sdk_guid"

        private const val UUID_LENGTH = 36

        /** For date time printing. */
        private const val DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss"
    }
}
