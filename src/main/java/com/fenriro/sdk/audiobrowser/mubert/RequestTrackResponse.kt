/*
 * Holds a track response in which data and error are both nullable, so either may be absent.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTrackResponse(@Json(name = "data") val data: RequestTrackData?,
                           @Json(name = "error") val error: Error?)
