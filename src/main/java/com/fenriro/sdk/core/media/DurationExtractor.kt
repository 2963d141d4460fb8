package com.fenriro.sdk.core.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.CacheRegistry
import java.util.concurrent.TimeUnit

/**
 * Reads the duration of the video track (or, for an audio extractor, the audio track) of a media
 * source with [MediaExtractor]. Durations are cached per uri and track kind in a cache registered
 * with [CacheRegistry].
 *
 * @throws IllegalArgumentException from the extract calls when the source has no such track or no
 * duration
 * @throws java.io.IOException from the extract calls when the source cannot be read
 */
class DurationExtractor @JvmOverloads constructor(
    private val isForVideo: Boolean = true
) {

    private val trackMimePrefix = if (isForVideo) "video/" else "audio/"

    @JvmOverloads
    fun extractDurationMilliSec(
        context: Context,
        uri: Uri,
        headers: Map<String, String>? = null
    ): Long {
        val key = CacheKey(uri, isForVideo)
        cache[key]?.let { return it }
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, headers)
            return readDuration(extractor).also { cache.set(key, it) }
        } finally {
            extractor.release()
        }
    }

    /**
     * Same as the uri variant for a file path or URL.
     */
    fun extractDurationMilliSec(sourceName: String): Long {
        val key = CacheKey(Uri.parse(sourceName), isForVideo)
        cache[key]?.let { return it }
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(sourceName)
            return readDuration(extractor).also { cache.set(key, it) }
        } finally {
            extractor.release()
        }
    }

    private fun readDuration(extractor: MediaExtractor): Long {
        val format = (0 until extractor.trackCount)
            .map { extractor.getTrackFormat(it) }
            .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith(trackMimePrefix) == true }
            ?: throw IllegalArgumentException("No $trackMimePrefix track")
        require(format.containsKey(MediaFormat.KEY_DURATION)) { "No duration in $format" }
        return TimeUnit.MICROSECONDS.toMillis(format.getLong(MediaFormat.KEY_DURATION))
    }

    private companion object {
        private const val CACHE_SIZE = 64

        /**
         * Shared by all extractors; the key tells video and audio lookups of one uri apart.
         */
        private val cache = CacheRegistry.createDefault<CacheKey, Long>(CACHE_SIZE)
    }
}
