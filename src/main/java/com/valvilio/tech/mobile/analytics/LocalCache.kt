/*
 * Persists user and login state in a private `SharedPreferences` file. Getters read the values
 * directly. Writes go through `LocalCacheEditor`, which chains setters and saves them all on
 * `applyChanges`. A single shared instance is kept in the companion and made by `getOrCreate`.
 */
package com.valvilio.tech.mobile.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/** @exclude */
@SuppressLint("CommitPrefEdits")
internal class LocalCache private constructor(ctx: Context) {
  private val prefs = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE)

  /**
   * Each call wraps a fresh editor; nothing set on it is saved until `applyChanges`.
   */
  fun edit(): LocalCacheEditor {
    return LocalCacheEditor(prefs.edit())
  }

  fun getUserId(): String? {
    // An empty stored ID counts as absent and falls back to the broadcasted ID. Example: "" and
    // "u1" give "u1"; if both are empty, the result is null.
    val userId = prefs.getString(Companion.userId, "")
    if (userId.isNullOrEmpty()) return prefs.getString(broadcastedUserId, "").takeIf {
      !it.isNullOrEmpty()
    }

    return userId
  }

  fun getValroVio(): String? = prefs.getString(valroVio, null)

  fun isLoggedIn(): Boolean = prefs.getBoolean(isLoggedIn, false)

  fun getLoginMethod(): String? = prefs.getString(loginMethod, null)

  fun getLogoutMethod(): String? = prefs.getString(logoutMethod, null)

  internal class LocalCacheEditor constructor(private val editor: SharedPreferences.Editor) {

    fun setBroadcastedUserId(value: String?): LocalCacheEditor {
      editor.putString(broadcastedUserId, value)
      return this
    }

    fun setUserId(value: String?): LocalCacheEditor {
      editor.putString(userId, value)
      return this
    }

    fun setValroVio(value: String?): LocalCacheEditor {
      editor.putString(valroVio, value)
      return this
    }

    fun setLoggedIn(value: Boolean): LocalCacheEditor {
      editor.putBoolean(isLoggedIn, value)
      return this
    }

    fun setLoginMethod(value: String?): LocalCacheEditor {
      editor.putString(loginMethod, value)
      return this
    }

    fun setLogoutMethod(value: String?): LocalCacheEditor {
      editor.putString(logoutMethod, value)
      return this
    }

    fun applyChanges() {
      // `apply` saves asynchronously and reports no result.
      editor.apply()
    }
  }

  companion object {
    private const val fileName = "com.valvilio.esd.sdk.analytics.externalInformation"
    private const val userId = "userId"
    private const val broadcastedUserId = "broadcastedUserId"
    private const val valroVio = "valroVio"
    private const val isLoggedIn = "isLoggedIn"
    private const val loginMethod = "loginMethod"
    private const val logoutMethod = "logoutMethod"

    // holds the singleton instance.
    private var instance: LocalCache? = null

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    fun getOrCreate(ctx: Context): LocalCache {
      if (LocalCache.getInstance() == null) {
        setInstance(LocalCache(ctx))
      }

      return LocalCache.getInstance()!!
    }

    // returns the singleton instance.
    fun getInstance(): LocalCache? {
      return instance
    }

    // initialize the singleton instance private constructor will prevent to other instantiation.
    fun setInstance(c: LocalCache?) {
      // Passing null lets the next `getOrCreate` build a new instance.
      instance = c
    }
  }
}
