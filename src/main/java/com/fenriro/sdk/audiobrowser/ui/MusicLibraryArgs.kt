/*
 * Carries music library options as a Parcelable value; callers must supply both millisecond
 * duration fields because they have no defaults.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import kotlinx.parcelize.Parcelize

@Parcelize
data class MusicLibraryArgs(
    val observeActiveAudioTrack: Boolean = false,
    val lastTrack: TrackData? = null,
    val trackType: TrackType = TrackType.ALL,
    val minTrackDurationMs: Long,
    val videoDurationMs: Long,
    val fromRecommendedSound: Boolean = false,
) : Parcelable
