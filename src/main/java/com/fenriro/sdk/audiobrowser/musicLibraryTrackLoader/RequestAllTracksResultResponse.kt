/*
 * Wraps a RequestAllTracksResponse under the single JSON key "result".
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestAllTracksResultResponse(
        @Json(name = "result")
        val result: RequestAllTracksResponse
)
