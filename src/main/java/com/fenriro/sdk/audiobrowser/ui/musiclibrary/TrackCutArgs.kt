/*
 * Carries a library track, a video duration in milliseconds and optional raw sound data as one
 * parcelable value.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parceling code from these constructor properties, and a null
 * soundRawData is written and restored as null.
 */
@Parcelize
internal data class TrackCutArgs(
    val track: MusicLibraryTrack,
    val videoDurationMs: Long,
    val soundRawData: SoundRawData?
) : Parcelable
