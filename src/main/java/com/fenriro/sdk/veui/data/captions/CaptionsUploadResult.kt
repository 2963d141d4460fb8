/*
 * Outcome of a captions upload: a location on success, or one of two errors.
 */
package com.fenriro.sdk.veui.data.captions

sealed class CaptionsUploadResult {
    data class Success(val location: String) : CaptionsUploadResult()
    object InternetConnectionError : CaptionsUploadResult()
    object NoSpeechRecognisedError : CaptionsUploadResult()
}
