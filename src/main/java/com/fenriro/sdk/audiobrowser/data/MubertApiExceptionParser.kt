package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.ApiException

/**
 * Client errors (HTTP 4xx) are the request's fault; every other code is an unknown server error.
 */
internal class MubertApiExceptionParser : ApiExceptionParser {
    override fun parse(exception: ApiException): TrackLoadingException =
        if (exception.code in CLIENT_ERROR_CODES) {
            TrackLoadingException.ClientError()
        } else {
            TrackLoadingException.Unknown()
        }

    private companion object {
        val CLIENT_ERROR_CODES = 400..499
    }
}
