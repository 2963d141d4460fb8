package com.fenriro.sdk.core.data

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.media.DurationExtractor

/**
 * Accepts a track whose file can be read and lasts at least the required time.
 */
class TrackDataValidatorImpl(
    private val durationExtractor: DurationExtractor
) : TrackDataValidator {

    override fun validateByUri(uri: Uri, minDurationMs: Long): TrackDataValidationResult {
        if (uri == Uri.EMPTY) {
            return TrackDataValidationResult.NOT_AVAILABLE
        }
        val source = if (uri.scheme == null || uri.scheme == "file") uri.path ?: return TrackDataValidationResult.NOT_AVAILABLE else uri.toString()
        val durationMs = try {
            durationExtractor.extractDurationMilliSec(source)
        } catch (e: Exception) {
            Log.w(TAG, "Can not read duration of $uri", e)
            return TrackDataValidationResult.NOT_AVAILABLE
        }
        return when {
            durationMs <= 0L -> TrackDataValidationResult.NOT_AVAILABLE
            durationMs < minDurationMs -> TrackDataValidationResult.TOO_SHORT
            else -> TrackDataValidationResult.ACCEPTABLE
        }
    }

    private companion object {
        const val TAG = "TrackDataValidator"
    }
}
