package com.fenriro.sdk.core.ext

import android.content.Context
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ui.R

/**
 * Text to show the user when a track was rejected, or null for an acceptable track.
 */
fun TrackDataValidationResult.getDescription(context: Context): String? = when (this) {
    TrackDataValidationResult.ACCEPTABLE -> null
    TrackDataValidationResult.NOT_AVAILABLE -> context.getString(R.string.track_validation_error_broken)
    TrackDataValidationResult.TOO_SHORT -> context.getString(R.string.track_validation_error_min_duration)
}
