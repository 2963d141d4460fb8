/*
 * Toggles a track's presence in a favorite list, keyed by track id, and returns a new list.
 */
@file:JvmName("MusicLibraryFavoriteTracksMapperKt")

package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData

internal fun List<MusicLibraryData.Track>.validateFavoriteList(
    track: MusicLibraryData.Track
): List<MusicLibraryData.Track> {
    // The choice rests only on the track's own flag, not on a search of the list. A favorite
    // removes every entry with its id; otherwise a flagged copy is put first, so [B] with A gives
    // [A, B].
    return if (track.trackData.isFavorite) {
        filterNot {
            it.trackData.id == track.trackData.id
        }
    } else {
        listOf(track.copy(
            trackData = track.trackData.copy(
                isFavorite = true
            )
        )) + this
    }
}
