package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Checks audio tracks before they are applied.
 */
interface TrackDataValidator {

    /**
     * @param uri the audio file
     * @param minDurationMs shortest accepted duration, 0 accepts any readable track
     */
    fun validateByUri(uri: Uri, minDurationMs: Long): TrackDataValidationResult
}
