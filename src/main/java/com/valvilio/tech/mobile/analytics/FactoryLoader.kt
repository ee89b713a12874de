/*
 * Finds `EventFilterFactory` implementations at runtime. It reads comma-separated class names from
 * the `factories` key of an `analytics.properties` resource and instantiates each name through the
 * given class loader with its no-arg constructor. Names that cannot be loaded or built are
 * skipped. It also holds two intent helpers: one gets a component's class name, and one registers
 * a receiver with `LocalBroadcastManager` only when that class is present.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.RestrictTo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.IOException
import java.io.InputStream
import java.util.Properties

/** @exclude */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object FactoryLoader {

  /**
   * Probes by loading the class; a missing class gives false instead of an exception.
   */
  private fun isClassAvailable(className: String): Boolean {
    try {
      Class.forName(className)
      return true
    } catch (_: ClassNotFoundException) {
      return false
    }
  }

  /**
   * Returns null when the class is missing, cannot be built, or is not an `EventFilterFactory`, so
   * one bad entry doesn't stop the others.
   */
  private fun instantiateFactory(loader: ClassLoader, factoryName: String): EventFilterFactory? {
    try {
      val factoryClass = loader.loadClass(factoryName)
      val factoryObject = factoryClass.newInstance()
      if (factoryObject is EventFilterFactory) {
        return factoryObject
      }
    } catch (_: ClassNotFoundException) {
      // Ignore.
    } catch (_: ClassCastException) {
      // Ignore, factoryObject is not a EventFilterFactory.
    } catch (_: IllegalAccessException) {
      // Ignore.
    } catch (_: InstantiationException) {
      // Ignore.
    }
    return null
  }

  private fun readFactoryNames(loader: ClassLoader): List<String> {
    var factoryStream: InputStream? = null
    try {
      // Attempt to read EventFilterFactory names from a configuration file.
      factoryStream = loader.getResourceAsStream("analytics.properties")
      val factoryProps = Properties()
      // A missing resource yields a null stream, leaving the properties empty and the result an
      // empty list.
      factoryStream?.apply {
        factoryProps.load(this)
        close()
      }
      val factoryList = factoryProps.getProperty("factories", "")
      if (factoryList.isNullOrEmpty()) {
        return emptyList()
      }
      // Splitting is on commas only; e.g. "a.B,c.D" gives two names.
      return factoryList.split(",")
    } catch (e: IOException) {
      // A read failure is logged and passed to the manager's error handler when one is set, then
      // treated as no factories.
      AnalyticsLogger().error(e, "Failed to load factory names")
      val exceptionHandler = RealAnalyticsManager.errorHandler
      exceptionHandler?.invoke(AnalyticsException("Failed to load factory names", e))
      return emptyList()
    }
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  fun loadFactories(loader: ClassLoader): Collection<EventFilterFactory> {
    val factories = HashSet<EventFilterFactory>()
    val factoryList = readFactoryNames(loader)
    for (name in factoryList) {
      val factory = instantiateFactory(loader, name)
      factory?.apply {
        factories.add(this)
      }
    }
    return factories
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  fun getComponentClassName(intent: Intent): String = intent.component?.className.orEmpty()

  @Deprecated(
    "Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead.",
    level = DeprecationLevel.WARNING
  )
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  fun registerLocalReceiver(
    context: Context,
    receiver: BroadcastReceiver,
    filter: IntentFilter
  ) {
    // When the class is absent at runtime, the receiver is not registered and nothing is reported.
    if (isClassAvailable("androidx.localbroadcastmanager.content.LocalBroadcastManager")) {
      LocalBroadcastManager.getInstance(context)
        .registerReceiver(receiver, filter)
    } else if (isClassAvailable("androidx.localbroadcastmanager.content.LocalBroadcastManager")) {
      LocalBroadcastManager.getInstance(context)
        .registerReceiver(receiver, filter)
    }
  }
}
