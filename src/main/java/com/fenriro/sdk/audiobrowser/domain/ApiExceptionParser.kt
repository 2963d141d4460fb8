package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException

/**
 * Tells which loading error an API error code stands for.
 */
interface ApiExceptionParser {
    fun parse(exception: ApiException): TrackLoadingException
}
