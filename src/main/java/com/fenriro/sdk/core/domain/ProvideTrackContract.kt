package com.fenriro.sdk.core.domain

import android.os.Bundle
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType

/**
 * Extras of a music track request.
 */
object ProvideTrackContract {

    /**
     * [TrackType] name of the tracks to offer.
     */
    const val EXTRA_TRACK_TYPE = "EXTRA_TRACK_TYPE"

    /**
     * The track chosen before, a [TrackData], or absent.
     */
    const val EXTRA_LAST_TRACK = "EXTRA_LAST_TRACK"

    /**
     * Shortest track duration accepted, in milliseconds.
     */
    const val EXTRA_LIMIT_MIN_DURATION_MS = "EXTRA_LIMIT_MIN_DURATION_MS"

    /**
     * Longest part of the track that can be used, in milliseconds.
     */
    const val EXTRA_LIMIT_MAX_DURATION_MS = "EXTRA_LIMIT_MAX_DURATION_MS"

    fun createBundle(
        trackType: TrackType,
        lastTrackData: TrackData?,
        limitMinDurationMs: Long,
        limitMaxDurationMs: Long
    ): Bundle = bundleOf(
        EXTRA_TRACK_TYPE to trackType.name,
        EXTRA_LAST_TRACK to lastTrackData,
        EXTRA_LIMIT_MIN_DURATION_MS to limitMinDurationMs,
        EXTRA_LIMIT_MAX_DURATION_MS to limitMaxDurationMs
    )
}
