/*
 * One recognised word with its start and end times, read from the JSON keys start, end and word.
 */
package com.fenriro.sdk.veui.data.captions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Segment(
    @Json(name = "start")
    val startMs: Long,
    @Json(name = "end")
    val endMs: Long,
    @Json(name = "word")
    val word: String
)
