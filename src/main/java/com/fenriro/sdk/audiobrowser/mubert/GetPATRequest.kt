package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The "GetServiceAccess" call: a licence and token (with this device's id) exchanged for the
 * personal access token ("pat") that the other Mubert calls carry.
 */
class GetPATRequest {

    @JsonClass(generateAdapter = true)
    data class RequestPATParams(
        @Json(name = "custom_id") val customId: String,
        @Json(name = "license") val license: String,
        @Json(name = "token") val token: String
    )

    @JsonClass(generateAdapter = true)
    data class GetPatRequestParams(
        @Json(name = "method") val method: String = "GetServiceAccess",
        @Json(name = "params") val params: RequestPATParams
    )

    @JsonClass(generateAdapter = true)
    data class PatData(@Json(name = "pat") val pat: String?)

    @JsonClass(generateAdapter = true)
    data class GetPatResponse(
        @Json(name = "data") val data: PatData?,
        @Json(name = "error") val error: Error?
    )
}
