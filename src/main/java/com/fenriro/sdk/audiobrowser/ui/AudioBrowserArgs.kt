package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Tracks shorter than minTrackDurationMs cannot be used; with observeActiveAudioTrack the sheet
 * shows the track already in use and lets it be reset.
 */
@Parcelize
data class AudioBrowserArgs(
    val minTrackDurationMs: Long,
    val observeActiveAudioTrack: Boolean = false
) : Parcelable
