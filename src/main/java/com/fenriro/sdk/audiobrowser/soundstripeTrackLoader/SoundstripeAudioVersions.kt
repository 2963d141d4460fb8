/*
 * Holds a song's mp3 and wav strings. mp3 is required, while wav may be null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeAudioVersions(
    @Json(name = "mp3") val mp3: String,
    @Json(name = "wav") val wav: String?,
)
