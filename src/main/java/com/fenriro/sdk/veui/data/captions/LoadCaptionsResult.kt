/*
 * Outcomes of a transcription request: a parsed response, three specific empty or error states, or
 * a wrapped throwable.
 */
package com.fenriro.sdk.veui.data.captions

sealed class LoadCaptionsResult {

    data class Success(val response: CaptionsApiResponse) : LoadCaptionsResult()

    object NoContent : LoadCaptionsResult()

    object NotFound : LoadCaptionsResult()

    object NoInternetConnection : LoadCaptionsResult()

    data class Failure(val error: Throwable) : LoadCaptionsResult()

}
