package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both fields are non-null, so a response missing either one fails to parse.
 */
@JsonClass(generateAdapter = true)
internal data class CaptionsApiResponse(
    @Json(name = "text") val text: String,
    @Json(name = "segments") val segments: List<Segment>
)
