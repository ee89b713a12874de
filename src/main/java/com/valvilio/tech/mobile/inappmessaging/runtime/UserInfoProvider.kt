package com.valvilio.tech.mobile.inappmessaging.runtime

/**
 * Interface for providing the user ID and RAE token info to the library.
 */
interface UserInfoProvider {
    /**
     * Any of these may return null, so callers must handle a missing value.
     */
    fun provideUserId(): String?
    fun provideRaeToken(): String?
    fun provideRakutenId(): String?
}
