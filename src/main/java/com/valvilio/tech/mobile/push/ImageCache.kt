/*
 * Holds decoded notification bitmaps in a process-wide LruCache keyed by string. Once the total
 * byteCount passes the limit, it evicts the least recently used images.
 */
package com.valvilio.tech.mobile.push

import android.graphics.Bitmap
import android.util.LruCache

/**
 * In-memory cache of notification images, limited to 6 MB.
 */
internal object ImageCache {
    /**
     * The limit is counted in bytes, because sizeOf returns byteCount: 6 * 1024 * 1024 =
     * 6,291,456.
     */
    private const val CACHE_MAX_KB = 6 * 1024 * 1024
    private val cache: LruCache<String?, Bitmap> = object : LruCache<String?, Bitmap>(CACHE_MAX_KB) {
        // Measure the image size by bytes
        override fun sizeOf(key: String?, value: Bitmap): Int {
            return value.byteCount
        }
    }

    fun put(key: String?, bitmap: Bitmap?) {
        // An existing entry for the key is kept, so a second put does not replace it.
        if (bitmap != null && get(key) == null) {
            cache.put(key, bitmap)
        }
    }

    fun get(key: String?): Bitmap? {
       return cache.get(key)
    }

    fun remove(key: String?) {
        cache.remove(key)
    }
}
