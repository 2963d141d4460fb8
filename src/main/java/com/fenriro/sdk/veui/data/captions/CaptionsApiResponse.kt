/*
 * Moshi model of a transcription: the full text plus timed word segments. The helpers join segment
 * words with single spaces and measure the span from the first start to the last end, or 0 when
 * the list is empty.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptionsApiResponse(
    @Json(name = "text") val text: String,
    @Json(name = "segments") val segments: List<Segment>
)

fun List<Segment>.text() : String {
    return map { it.word }.joinToString(" ")
}

fun List<Segment>.totalDurationMs() : Long {
    return if (isEmpty()) 0
    else last().endMs - first().startMs
}
