package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType

/**
 * A source of audio browser content: categories (when it has any) and the tracks of a category.
 */
interface TrackLoader {

    val hasCategories: Boolean

    suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder = SortOrder.DESC,
        filter: String?
    ): Result<List<TrackCategory>>

    suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOrder: SortOrder,
        filter: String?,
        offset: Int,
        limit: Int
    ): Result<List<DurationTrackData>>

    /**
     * Calls back when the source's content changes; the callback tells whether the new content
     * is wanted.
     */
    fun requestUpdates(onNewDataAvailable: () -> Boolean) = Unit

    fun cancelUpdateListener() = Unit
}
