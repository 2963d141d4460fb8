/*
 * Loads one page of tracks of all types, in descending sort order, from a track loader and turns
 * the result into a loading status, with success only for a non-empty page.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType

internal suspend fun fetchTrackStatus(
    trackLoader: TrackLoader,
    category: TrackCategory?,
    filter: String,
    offset: Int,
    limit: Int
): LoadingStatus =
    when (val tracksResult = trackLoader.loadTracks(
        category = category,
        type = TrackType.ALL,
        sortOrder = SortOrder.DESC,
        filter = filter,
        offset = offset,
        limit = limit
    )) {
        is Result.Data -> {
            // Each loaded track is wrapped with both of its boolean flags set to false.
            val tracks = tracksResult
                .data
                .map { BrowserTrackData.Track(it, false, false) }

            if (tracks.isNotEmpty()) {
                LoadingStatus.Success(tracks)
            } else {
                // An empty page is an empty library when there is no filter, and "tracks not
                // found" when there is one; this holds for any offset, including one past the end.
                val exception = if (filter.isEmpty()) {
                    TrackLoadingException.EmptyLibrary()
                } else {
                    TrackLoadingException.TracksNotFound()
                }
                LoadingStatus.Error(exception)
            }
        }
        is Result.Failure -> {
            LoadingStatus.Error(tracksResult.exception)
        }
    }
