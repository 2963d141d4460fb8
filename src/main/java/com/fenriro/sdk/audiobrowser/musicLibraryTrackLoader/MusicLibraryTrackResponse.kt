/*
 * Holds one track as the server sends it, with Json names mapping snake_case keys such as
 * external_id onto fields. Seven fields are required, while genre, mood and imageUrl are nullable
 * and may be absent.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MusicLibraryTrackResponse(
    @Json(name = "external_id")
    val trackId: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "subtitle")
    val subtitle: String,
    @Json(name = "artist")
    val artist: String,
    @Json(name = "album")
    val album: String,
    @Json(name = "duration")
    val duration: Long,
    @Json(name = "url")
    val url: String,
    @Json(name = "genre")
    val genre: String?,
    @Json(name = "mood")
    val mood: String?,
    @Json(name = "image_url")
    val imageUrl: String?,
)
