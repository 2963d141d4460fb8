package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Paging totals sent with the links.
 */
@JsonClass(generateAdapter = true)
data class SoundstripeLinksMeta(
    @Json(name = "total_count") val totalCount: Int?
)
