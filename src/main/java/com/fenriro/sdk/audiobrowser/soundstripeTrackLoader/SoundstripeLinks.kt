/*
 * Holds a response's link strings. Only self is non-null, while first, prev, next, last and meta
 * may be null, and Moshi generates its adapter.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeLinks(
    @Json(name = "self") val self: String,
    @Json(name = "first") val first: String?,
    @Json(name = "prev") val prev: String?,
    @Json(name = "next") val next: String?,
    @Json(name = "last") val last: String?,
    @Json(name = "meta") val meta: SoundstripeLinksMeta?
)
