/*
 * Runs the favorite-tracks load in the model and emits the single status it returns into the flow.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MusicLibraryLoadingStatus>.emitFavoriteTracks(model: MusicLibraryViewModel) {
    emit(model.loadFavoriteTracksInternal())
}
