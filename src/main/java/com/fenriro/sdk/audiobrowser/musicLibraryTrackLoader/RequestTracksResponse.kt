/*
 * Holds one page of tracks with optional page links, an optional playlist_id and title, and a
 * required track list, keyed by the names in the Json annotations.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTracksResponse(
        @Json(name = "next_page")
        val nextPage: PageParams?,
        @Json(name = "previous_page")
        val prevPage: PageParams?,
        @Json(name = "playlist_id")
        val playlistId: String?,
        @Json(name = "title")
        val title: String?,
        @Json(name = "tracks")
        val tracks: @JvmSuppressWildcards List<MusicLibraryTrackResponse>
)
