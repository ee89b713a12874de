package com.valvilio.tech.mobile.analytics

import androidx.annotation.Keep

/** @exclude
 * This class is provider for cookie domain.
 * You may extend this class to update cookie domain dynamically.
 */
@Keep
abstract class CookieDomainProvider {

  // @Override when updating domain for ra_uid cookie
  abstract fun getDomain(): String?
}
