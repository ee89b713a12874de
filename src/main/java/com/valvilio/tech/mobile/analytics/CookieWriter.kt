/*
 * Stores the user's two IDs in the WebView cookie store as one `ra_uid` cookie on a domain taken
 * from a replaceable `CookieDomainProvider`. `updateCookies` is the entry point. It checks the
 * IDs, swaps the domain provider if a new one is passed, and clears the cookie on the old domain
 * when the domain changes. Then it writes the cookie through `setUidCookie`. Until a provider is
 * passed in, the fixed domain from the companion's default provider is used.
 */
package com.valvilio.tech.mobile.analytics

import android.net.Uri
import android.webkit.CookieManager
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting

/** @exclude */

@Keep
@VisibleForTesting
class CookieWriter {
  constructor(cookieManager: CookieManager = CookieManager.getInstance()) {
    this.cookieManager = cookieManager
    domainProvider = defaultDomainProvider
  }

  private val cookieManager: CookieManager
  private var domainProvider: CookieDomainProvider
  fun getDomainProvider(): CookieDomainProvider = this.domainProvider

  fun clearRaUidCookie(domain: String?) {
    // A null or empty domain makes this a no-op, so clearing a domain that was never set is
    // harmless.
    if (domain.isNullOrEmpty()) {
      return
    }
    cookieManager.setAcceptCookie(true)
    // An empty value with max-age=0 makes the store expire any existing `ra_uid` at once, and
    // `flush` persists that.
    cookieManager.setCookie(domain, "ra_uid=;max-age=0")
    cookieManager.flush()
  }

  fun setUidCookie(
    domain: String?,
    rakutenId: String?,
    rmid: String?
  ) {
    // Every value is required; if any is missing, the existing cookie is left untouched.
    if (domain.isNullOrEmpty() || rakutenId === null || rmid === null) {
      return
    }

    // 'ra_uid' cookie contains nested cookie-like key-value assignments, need to be separated
    var raUid = String.format("rat_uid=%s;a_uid=%s", rakutenId, rmid)

    // Encode the nested cookie to keep them from overriding other cookies
    cookieManager.setCookie(domain, "ra_uid=${Uri.encode(raUid)}")
    cookieManager.flush()
  }

  fun updateCookies(
    domainProvider: CookieDomainProvider?,
    rakutenId: String?,
    rmid: String?
  ) {
    var rmid = rmid

    if (rakutenId === null) {
      return
    }

    // A null or empty rmid is replaced by a fixed placeholder, so the cookie is still written with
    // only the first ID.
    if (rmid.isNullOrEmpty()) {
      rmid = "00000000-0000-0000-0000-000000000000"
    }

    if (domainProvider != null) {
      var previousDomain = this.domainProvider.getDomain()
      val providedDomain = domainProvider.getDomain()
      // Example: previous ".analytics.example", provided ".shop.example" clears the old cookie.
      // The new provider is kept even if its domain is empty, and in that case no cookie is
      // written below.
      if (providedDomain.isNullOrEmpty() || previousDomain != providedDomain) {
        clearRaUidCookie(previousDomain)
      }
      this.domainProvider = domainProvider
    }

    var newDomain = this.domainProvider.getDomain()
    if (newDomain.isNullOrEmpty()) {
      return
    }

    setUidCookie(newDomain, rakutenId, rmid)
  }

  companion object {
    private val defaultDomainProvider = object : CookieDomainProvider() {
      override fun getDomain(): String = ".analytics.example"
    }
  }
}
