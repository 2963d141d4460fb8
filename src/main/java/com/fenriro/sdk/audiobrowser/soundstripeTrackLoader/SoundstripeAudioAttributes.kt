/*
 * Maps a song's audio attributes from JSON keys such as song_id. Every field is nullable, so
 * absent or null keys leave null rather than failing the parse.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeAudioAttributes(
    @Json(name = "description") val description: String?,
    @Json(name = "duration") val duration: Double?,
    @Json(name = "instrumental") val instrumental: Boolean?,
    @Json(name = "song_id") val songId: String?,
    @Json(name = "versions") val versions: SoundstripeAudioVersions?,
    @Json(name = "image") val image: String?,
    @Json(name = "name") val name: String?,
)
