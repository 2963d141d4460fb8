/*
 * When the featured data has loaded, refreshes the favorite list, marks favorites among the
 * popular tracks, publishes the home data and sets the progress state back to idle. Any other
 * status goes to the shared error path, with a flag that says whether home data is already shown.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.util.Log
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.data.musicLibrary.isNullOrEmpty

/**
 * Combines the featured data with the user's favorite tracks
 */
@Suppress("ComplexCondition")
internal fun MusicLibraryViewModel.combineFeaturedData(
    featuredData: MusicLibraryLoadingStatus,
    userFavorites: MusicLibraryLoadingStatus
) {
    if (featuredData is MusicLibraryLoadingStatus.SuccessLoadFeatured) {
        if (userFavorites is MusicLibraryLoadingStatus.Success) {
            // Set before the mapping below so the marks use the new list. If favorites did not
            // load, the earlier list is used, and it may be null.
            _favoriteTracksData.value = ArrayList(userFavorites.trackList.asTracks())
        }

        _homeData.postValue(
            featuredData.featuredData
                .copy(
                    favoriteTracksMapper
                        .mapFavoriteTracks(featuredData.featuredData.popularTracks, _favoriteTracksData.value)
                )
        )

        _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle)

    } else {
        Log.w("MusicLibraryViewModel", "Error on loading featured data")
        // Null home data counts as no data, so hasData is false.
        val hasData = _homeData.value?.isNullOrEmpty() == false
        proceedLoadingError(featuredData, hasData)
    }
}
