/*
 * Turns a category lookup from a track loader into a loading status for the browser: found
 * categories become success, while an empty answer or a failure becomes an error.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader

internal suspend fun fetchCategoryStatus(
    trackLoader: TrackLoader,
    category: TrackCategory?,
    filter: String
): LoadingStatus =
    when (val categoriesResult = trackLoader.loadCategories(category, filter = filter)) {
        is Result.Data -> {
            val categories = categoriesResult
                .data
                .map(BrowserTrackData::Category)

            if (categories.isNotEmpty()) {
                LoadingStatus
                    .Success(categories)
            } else {
                // An empty result with an empty filter means there are no categories at all; with
                // a filter, it means the search matched nothing.
                val exception = if (filter.isEmpty()) {
                    TrackLoadingException.EmptyCategory()
                } else {
                    TrackLoadingException.CategoriesNotFound()
                }
                LoadingStatus
                    .Error(exception)
            }
        }
        is Result.Failure -> {
            // Loader failures pass their exception through unchanged.
            LoadingStatus
                .Error(categoriesResult.exception)
        }
    }
