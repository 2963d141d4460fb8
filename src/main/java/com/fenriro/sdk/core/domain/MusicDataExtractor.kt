package com.fenriro.sdk.core.domain

import android.net.Uri

/**
 * Extracts raw sound data and duration of music tracks.
 */
interface MusicDataExtractor {
    /**
     * A null result means no raw sound data was produced for uri.
     */
    suspend fun extractRawData(uri: Uri, reduce: Boolean): SoundRawData?
    fun extractDurationMs(uri: Uri): Long
}
