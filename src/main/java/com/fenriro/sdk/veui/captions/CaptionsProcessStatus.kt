/*
 * Models the states a captions process can report, from idle and in progress through failures and
 * cancellation to success with captions.
 */
package com.fenriro.sdk.veui.captions

sealed class CaptionsProcessStatus {

    object Default : CaptionsProcessStatus()

    /**
     * @param code optional status code
     */
    data class InProgress(val code: Int? = null) : CaptionsProcessStatus()

    object NoSpeechRecognized : CaptionsProcessStatus()

    object Failure : CaptionsProcessStatus()

    object NoInternetConnection : CaptionsProcessStatus()

    object Canceled : CaptionsProcessStatus()

    /**
     * Only this state carries the resulting captions.
     */
    data class Success(val captions: List<CaptionsData>) : CaptionsProcessStatus()
}
