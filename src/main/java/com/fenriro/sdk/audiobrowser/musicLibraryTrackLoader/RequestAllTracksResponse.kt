/*
 * Holds one page of tracks with optional links to the neighbouring pages, read from the snake_case
 * keys given in the Json annotations.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestAllTracksResponse(
        @Json(name = "next_page")
        val nextPage: PageParams?,
        @Json(name = "previous_page")
        val prevPage: PageParams?,
        @Json(name = "tracks")
        val tracks: @JvmSuppressWildcards List<MusicLibraryTrackResponse>
)
