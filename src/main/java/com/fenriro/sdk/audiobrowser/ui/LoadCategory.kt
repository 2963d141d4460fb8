/*
 * Loads collections or genres, depending on the category type, and wraps each loaded item as a
 * category. The loader result becomes a loading status.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.domain.CategoryType

internal suspend fun MusicLibraryViewModel.loadCategory(categoriesType: CategoryType): MusicLibraryLoadingStatus {
    val loadData = when (categoriesType) {
        CategoryType.COLLECTION -> musicLibraryTrackLoader.loadCollections()
        CategoryType.GENRE -> musicLibraryTrackLoader.loadGenres()
    }
    return when (loadData) {
        is Result.Data -> {
            val categories =
                loadData.data.map { MusicLibraryData.Category(it) }
            // An empty result counts as an error. For example, zero genres loaded gives
            // CategoriesNotFound, while three give a success holding three categories.
            if (categories.isNotEmpty()) MusicLibraryLoadingStatus.Success(
                trackList = categories
            ) else MusicLibraryLoadingStatus.Error(TrackLoadingException.CategoriesNotFound())
        }

        is Result.Failure -> {
            // Loader failures pass their exception through unchanged.
            MusicLibraryLoadingStatus.Error(loadData.exception)
        }
    }
}
