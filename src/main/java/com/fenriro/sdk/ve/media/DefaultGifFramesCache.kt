/*
 * Keeps decoded GIF frame buffers in an LRU cache sized to a fifth of the maximum heap, counted in
 * kilobytes, and registers itself with CacheRegistry on creation.
 */
package com.fenriro.sdk.ve.media

import android.net.Uri
import android.util.LruCache
import com.fenriro.sdk.core.CacheRegistry
import java.nio.ByteBuffer

internal class DefaultGifFramesCache : GifFramesCache {
    private val maxSizeKb = Runtime.getRuntime().maxMemory() / 1024 / 5
    private val cache = object:
        LruCache<GifFramesCache.CacheKey, ByteBuffer>(maxSizeKb.toInt()) {
        override fun sizeOf(key: GifFramesCache.CacheKey, value: ByteBuffer): Int {
            // Size is in whole KB, so a buffer under 1024 bytes counts as zero.
            return value.capacity() / 1024
        }
    }

    init {
        CacheRegistry.register(this)
    }

    override fun get(key: GifFramesCache.CacheKey): ByteBuffer? {
        return cache.get(key)
    }

    override fun set(
        key: GifFramesCache.CacheKey,
        value: ByteBuffer
    ) {
        cache.put(key, value)
    }

    override fun evict(uri: Uri) {
        // Iterates a snapshot copy so entries can be removed during the loop.
        cache
            .snapshot()
            .keys
            .filter { it.uri == uri }
            .forEach { cache.remove(it) }
    }

    override fun evictAll() {
        cache.evictAll()
    }
}
