/*
 * Finds adjusted start and end positions for a media uri through an ExtractorInternal. For content
 * uris and for files in the app's files dir, it caches the results in one map shared by every
 * instance. The extractor is created on first use only, so lookups answered from the cache never
 * open it, and close releases it only if it was created.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.ext.isContentUrl
import java.io.Closeable
import java.util.Collections

class MediaPositionExtractor(
    context: Context,
    private val uri: Uri,
    private val isForVideo: Boolean
) : Closeable {

    /**
     * With NONE, creation is not synchronized, so each instance should be used from one thread.
     */
    private val extractorDelegate = lazy(LazyThreadSafetyMode.NONE) {
        ExtractorInternal.getInstance(context, uri, isForVideo)
    }

    private val extractor by extractorDelegate

    /*
     * Cache start/end positions only for content uris and files inside the app's files dir.
     */
    private val shouldCacheValue = uri.isContentUrl() || uri.path?.startsWith(context.filesDir.path) == true

    override fun close() {
        if (extractorDelegate.isInitialized()) {
            extractor.release()
        }
    }

    fun extractStartPositionMicroSec(initialStartUs: Long): Long =
        if (shouldCacheValue) {
            // The Boolean separates start entries from end entries, so a start at 0 and an end at
            // 0 get different keys.
            val key = CacheKey(uri, isForVideo, true, initialStartUs)
            positionCache[key] ?: extractor.extractStartPositionMicroSec(initialStartUs).also {
                positionCache[key] = it
            }
        } else {
            extractor.extractStartPositionMicroSec(initialStartUs)
        }

    fun extractEndPositionMicroSec(initialEndUs: Long): Long =
        if (shouldCacheValue) {
            val key = CacheKey(uri, isForVideo, false, initialEndUs)
            positionCache[key] ?: extractor.extractEndPositionMicroSec(initialEndUs).also {
                positionCache[key] = it
            }
        } else {
            extractor.extractEndPositionMicroSec(initialEndUs)
        }

    private companion object {
        private const val CACHE_SIZE = 256

        /** Positions found per file, shared by all extractors; the oldest entries go first. */
        val positionCache: MutableMap<CacheKey, Long> = Collections.synchronizedMap(
            object : LinkedHashMap<CacheKey, Long>(CACHE_SIZE, 0.75f, true) {
                override fun removeEldestEntry(eldest: MutableMap.MutableEntry<CacheKey, Long>?) = size > CACHE_SIZE
            }
        )
    }
}
