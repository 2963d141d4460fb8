/*
 * Holds the playlist entries parsed from a JSON object's required "collections" array.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryCollectionsResponse(
    @Json(name = "collections")
    val collections: List<MusicLibraryPlaylistResponse>,
)
