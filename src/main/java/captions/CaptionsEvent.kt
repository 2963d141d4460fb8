/*
 * Closed set of captions events: playback, clear and reset signals, plus Progress carrying an
 * integer value.
 */
package captions

sealed class CaptionsEvent {
    object PlayEvent : CaptionsEvent()
    object PauseEvent : CaptionsEvent()
    object StopEvent : CaptionsEvent()

    object ClearEvent: CaptionsEvent()

    object ResetEvent: CaptionsEvent()

    data class Progress(val progress: Int) : CaptionsEvent()
}
