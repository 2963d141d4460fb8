/*
 * Body of a status request: method defaults to REQUEST_TRACK_STATUS, while params has no default
 * and must be given.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackStatusRequestParams(
    @Json(name = "method") val method: String = REQUEST_TRACK_STATUS,
    @Json(name = "params") val params: BaseParams,
)
