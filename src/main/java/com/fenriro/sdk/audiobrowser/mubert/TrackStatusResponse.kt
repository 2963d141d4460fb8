/*
 * Status reply in which data and error are both nullable, so either, both or neither may arrive.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackStatusResponse(
    @Json(name = "data") val data: RequestTrackData?,
    @Json(name = "error") val error: Error?,
)
