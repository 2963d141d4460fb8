package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.TrackCategory

/**
 * What the browser screen lists: categories (of a parent, or the top level when null), the tracks
 * of a category, or the device library.
 */
sealed class ContentData {

    data class Categories(val category: TrackCategory?) : ContentData()

    data class Tracks(val category: TrackCategory?) : ContentData()

    object Library : ContentData()
}
