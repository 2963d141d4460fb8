/*
 * Wraps track params in a method and params envelope whose method defaults to RequestTrack.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestTrackRequestParams(
    @Json(name = "method") val method: String = "RequestTrack",
    @Json(name = "params") val params: RequestTrackParams
)
