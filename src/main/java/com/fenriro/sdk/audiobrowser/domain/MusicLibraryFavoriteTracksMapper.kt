/*
 * Returns copies of tracks with the favorite flag set by id membership in a favorite list.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData

class MusicLibraryFavoriteTracksMapper {

    fun mapFavoriteTracks(
        trackList: List<MusicLibraryData.Track>,
        favoriteList: List<MusicLibraryData.Track>?
    ): List<MusicLibraryData.Track> {
        // Each track is matched by id against the whole favorite list; a null list marks every
        // track as not favorite, and the input list is left unchanged.
        return trackList.map { track ->
            track.copy(
                trackData = track.trackData.copy(
                    isFavorite = favoriteList
                        ?.any { it.trackData.id == track.trackData.id }
                        ?: false
                )
            )
        }
    }
}
