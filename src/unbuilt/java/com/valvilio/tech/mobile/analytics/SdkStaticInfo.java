/*
 * Holds the SDK info JSON string, the app info string and the package name, read once from the
 * context and StaticInfoUtil and reused for every install event.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;

final class SdkStaticInfo {

    final String sdkInfo;
    final String appInfo;
    final String packageName;

    SdkStaticInfo(String sdkInfo, String appInfo, String packageName) {
        this.sdkInfo = sdkInfo;
        this.appInfo = appInfo;
        this.packageName = packageName;
    }

    static SdkStaticInfo create(Context context) {
        return new SdkStaticInfo(StaticInfoUtil.getSdkInfoJsonString(context),
                StaticInfoUtil.getAppInfo(), context.getPackageName());
    }
}
