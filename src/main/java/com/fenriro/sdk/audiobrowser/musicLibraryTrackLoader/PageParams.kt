/*
 * Page number and page size for paged requests and replies; size defaults to
 * ITEMS_PER_PAGE_NUMBER, which is 500.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageParams(
    @Json(name = "number")
    val pageNumber: Int,
    @Json(name = "size")
    val size: Int = ITEMS_PER_PAGE_NUMBER,
)
