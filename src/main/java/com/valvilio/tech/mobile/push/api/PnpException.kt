/*
 * An exception carrying an error code and the optional OkHttp request and response behind it.
 * toString appends the code, and an optional cause is attached through initCause.
 */
package com.valvilio.tech.mobile.push.api

import okhttp3.Request
import okhttp3.Response

internal class PnpException constructor(private val errorCode: String,
                                        override val message: String,
                                        @Transient val request: Request? = null,
                                        @Transient val response: Response? = null,
                                        cause: Throwable? = null) : Exception() {
    init {
        if (cause != null) {
            initCause(cause)
        }
    }

    override fun toString(): String {
        return super.toString() + ", Code: $errorCode"
    }
}
