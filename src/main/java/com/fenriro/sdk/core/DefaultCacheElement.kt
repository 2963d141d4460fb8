/*
 * Backs a CacheRegistry element with an Android LruCache of the given size. It registers itself on
 * construction, so CacheRegistry.evictAll clears it too.
 */
package com.fenriro.sdk.core

import android.util.LruCache

/**
 * Base cache element implemented as [LruCache]
 */
internal class DefaultCacheElement<K, V>(size: Int) : CacheRegistry.Element<K, V> {

    val cache = LruCache<K, V>(size)

    init {
        CacheRegistry.register(this)
    }

    override fun set(key: K, value: V) {
        cache.put(key, value)
    }

    override fun get(key: K) = cache[key]

    override fun evictAll() = cache.evictAll()
}
