package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.util.UUID

/**
 * Makes the ids that go out as `ckp` and in the ra_uid web cookie. The init provider registers
 * the application context at start; each generate() call gives a fresh id.
 */
class IdGenerator private constructor() {
    private var context: Context? = null

    fun register(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        val instance = IdGenerator()

        fun generate(): String = UUID.randomUUID().toString()
    }
}
