package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

/**
 * A row of the audio browser: a category to open or a track to play, download or use.
 */
sealed class BrowserTrackData {

    data class Category(val trackCategory: TrackCategory) : BrowserTrackData()

    data class Track(
        val durationTrackData: DurationTrackData,
        val isSelected: Boolean,
        val isPlaying: Boolean,
        val isDownloading: Boolean = false
    ) : BrowserTrackData()
}
