/*
 * Holds the playlist entries parsed from a JSON object's required "genres" array.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryGenresResponse(
    @Json(name = "genres")
    val genres: List<MusicLibraryPlaylistResponse>,
)
