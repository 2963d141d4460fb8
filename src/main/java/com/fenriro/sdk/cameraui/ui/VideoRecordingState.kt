package com.fenriro.sdk.cameraui.ui

/**
 * Steps of one recorded clip: asked to start, timer countdown, recording, asked to stop, idle.
 */
sealed class VideoRecordingState {
    object Idle : VideoRecordingState()
    object StartPending : VideoRecordingState()
    object Countdown : VideoRecordingState()
    object Recording : VideoRecordingState()
    object StopPending : VideoRecordingState()
}
