/*
 * Returns the map of module versions for a context as its device information.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

internal object DeviceInfoProvider {

  internal fun collectDeviceInfo(context: Context): Map<String, Any> = ModuleVersions.getModuleVersions(context)
}
