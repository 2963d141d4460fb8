/*
 * Parcelable description of one playable track, where callers must supply the id, title, uri,
 * duration, favorite flag and source, and other fields fall back to defaults.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MusicLibraryTrack(
    val id: String,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val isFavorite: Boolean,
    val trackSource: TrackSource,
    val fromMs: Long = 0,
    val toMs: Long = 0,
    val sourceUrl: String = ""
) : Parcelable
