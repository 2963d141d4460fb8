/*
 * Moshi model of one effect's JSON, read from keys URL, Preview, ETag and type; only arType may be
 * null.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteEffect(
    @Json(name = "URL") val url: String,
    @Json(name = "Preview") val preview: String,
    @Json(name = "ETag") val eTag: String,
    @Json(name = "type") val arType: String?
)
