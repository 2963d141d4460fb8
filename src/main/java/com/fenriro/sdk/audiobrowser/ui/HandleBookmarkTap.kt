/*
 * Toggles a track's favorite state on the server: it removes the track if it is already a favorite
 * and adds it otherwise. On success the local favorite list is refreshed twice, first from the
 * tapped track and then from a new server load. A failed request leaves the lists unchanged and
 * posts an error snackbar event.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.util.Log
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.domain.validateFavoriteList
import com.fenriro.sdk.core.ui.Event

internal suspend fun MusicLibraryViewModel.handleBookmarkTap(
    track: MusicLibraryData.Track,
    handleFavoriteData: Boolean
) {
    val result = when {
        track.trackData.isFavorite -> {
            if (handleFavoriteData) {
                cancelSelectedFavoriteTrack(track)
            }
            musicLibraryTrackLoader.requestRemoveTrackFromFavorites(trackData = track.trackData)
        }

        else -> musicLibraryTrackLoader.requestAddTrackToFavorites(trackData = track.trackData)
    }

    // Add favorite status depends on auth token validation
    if (result is Result.Data<*>) {
        // The local update lets the track lists show the change before the reload finishes. If the
        // reload fails, this list stays as the result.
        _favoriteTracksData.value = _favoriteTracksData.value?.let {
            it.validateFavoriteList(track)
        }

        updateTrackLists()

        val loadResult = loadFavoriteTracksInternal()
        if (loadResult is MusicLibraryLoadingStatus.Success) {
            if (handleFavoriteData) {
                cancelSelectedFavoriteTrack(track)
            }
            _favoriteTracksData.value = loadResult.trackList.asTracks()

            updateTrackLists()
        }
    } else {
        Log.w("MusicLibraryViewModel", "Error on add/remove favorite track, check auth token")
        _errorSnackbarData.postValue(Event(true))
    }
}
