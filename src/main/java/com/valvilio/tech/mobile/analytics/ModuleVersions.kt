/*
 * Builds a map from module name to version for a fixed list of module names, reading each version
 * from a string resource in the app's package; modules without a readable resource are left out.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import androidx.annotation.RestrictTo

/**
 * Collects the versions of the SDK modules.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ModuleVersions {
    object ModuleNames {
        val modules: Array<String> = arrayOf(
            "analytics",
            "analytics_core",
            "analytics_rat",
            "discover",
            "feedback",
            "ping",
            "push",
            "inappmessaging"
        )
    }

    /**
     * Looks up the resource named by the module plus "__version", e.g. "ping__version"; a missing
     * resource gives id 0, getString then throws, and the failure is logged, passed to the error
     * handler if one is set, and returned as null.
     */
    private fun getModuleVersion(context: Context, name: String): String? {
        var version: String?
        try {
            val id = context.resources
                .getIdentifier(name + "__version", "string", context.packageName)
            version = context.getString(id)
        } catch (e: Exception) {
            AnalyticsLogger().info(e, "Failed to get module version")
            val exceptionHandler: ((Exception) -> Unit)? =
                RealAnalyticsManager.errorHandler
            exceptionHandler?.invoke(
                AnalyticsException("Failed to get module version", e)
            )
            version = null
        }

        return version
    }

    fun getModuleVersions(context: Context): HashMap<String, Any> {
        val extra: HashMap<String, Any> = HashMap()
        for (name in ModuleNames.modules) {
            val version = getModuleVersion(context, name)
            if (version != null) {
                extra[name] = version
            }
        }
        return extra
    }
}
