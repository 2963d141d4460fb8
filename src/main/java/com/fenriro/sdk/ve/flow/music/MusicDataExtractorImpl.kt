/*
 * Reads audio duration and decoded PCM samples from a content URI, turning some failures into
 * fallback values instead of exceptions. Duration comes from the injected DurationExtractor. Raw
 * data is decoded by AudioDecodeWork on the IO dispatcher and copied into a list inside
 * SoundRawData.
 */
package com.fenriro.sdk.ve.flow.music

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.media.AudioDecodeWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

class MusicDataExtractorImpl(
    private val context: Context,
    private val audioDurationExtractor: DurationExtractor
) : MusicDataExtractor {

    companion object {
        private const val TAG = "MusicDataExtractorImpl"
    }

    /**
     * Returns 0 when the extractor throws IllegalArgumentException or IOException, so callers
     * cannot tell a failure from a zero-length track; other exceptions propagate.
     */
    override fun extractDurationMs(uri: Uri): Long {
        return try {
            return audioDurationExtractor.extractDurationMilliSec(context, uri)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            return 0L
        } catch (e: IOException) {
            Log.w(TAG, "DurationExtractor exception: ${e.message}")
            return 0L
        }
    }

    override suspend fun extractRawData(
        uri: Uri,
        reduce: Boolean
    ): SoundRawData? = withContext(Dispatchers.IO) {
        // Only IOException is caught here and mapped to null; any other exception reaches the
        // caller.
        try {
            // reduce picks the REDUCED decode mode, otherwise the default mode is used; a null
            // decode result makes the whole call return null.
            val decodeResult = if (reduce) {
                AudioDecodeWork.decode(context, uri, AudioDecodeWork.Mode.REDUCED)
            } else {
                AudioDecodeWork.decode(context, uri)
            } ?: return@withContext null

            SoundRawData(
                decodeResult.sampleRate,
                decodeResult.channels,
                decodeResult.shortsArray.toList()
            )
        } catch (e: IOException) {
            Log.w(TAG, "Exception on extracting sound raw data: ${e.message}")
            return@withContext null
        }
    }
}
