/*
 * Pairs page settings with a title string as a JSON object whose two keys, page and title, are
 * both required.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchRequestParams(
    @Json(name = "page")  val page: PageParams,
    @Json(name = "title")  val title: String
)
