/*
 * Contract for the view that animates the capture button. Callers push video and photo states into
 * it and can pause or resume it. It reports back through the registered callbacks when the
 * recording animation starts and ends and when the picture animation ends.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider

interface CameraRecordingAnimationProvider : ViewProvider {
    sealed class VideoState {
        object Idle : VideoState()

        /**
         * Carries both the overall limit and the part of it still available, in milliseconds.
         */
        data class StartRecord(
            val maxDurationMs: Long,
            val availableDurationMs: Long
        ) : VideoState()

        object StopRecord : VideoState()
    }

    sealed class PhotoState {
        object Idle : PhotoState()
        object Capture : PhotoState()
        object Countdown : PhotoState()
        object StopCountdown : PhotoState()
        object CountdownCapture : PhotoState()
    }

    fun setRecordingPhotoState(state: PhotoState)
    fun setRecordingVideoState(state: VideoState)
    fun setOnStartRecordingAnimationCallback(callback: () -> Unit)
    fun setOnEndRecordingAnimationCallback(callback: (Boolean) -> Unit)
    fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit)
    fun animateResumeRecording()
    fun animatePauseRecording()
}
