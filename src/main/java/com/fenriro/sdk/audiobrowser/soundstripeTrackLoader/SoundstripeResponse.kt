package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A page of Soundstripe's songs list: the songs, the audio files asked for with "include", and
 * the paging links.
 */
@JsonClass(generateAdapter = true)
data class SoundstripeResponse(
    @Json(name = "data") val data: List<SoundstripeItem>,
    @Json(name = "included") val included: List<SoundstripeItem>?,
    @Json(name = "links") val links: SoundstripeLinks?
)
