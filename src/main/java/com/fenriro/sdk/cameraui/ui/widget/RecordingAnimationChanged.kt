/*
 * Reacts to a recording flag: on false it resets the recording animation to Idle and stops the
 * overlay's timeline recorder view.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider

private class RecordingAnimationChanged(
    private val recordingAnimationProvider: CameraRecordingAnimationProvider,
    private val overlayView: CameraOverlayView
) : Function1<Boolean, Unit> {

    override operator fun invoke(isRecording: Boolean) {
        // Only a false flag acts; true leaves the animation and recorder untouched.
        if (!isRecording) {
            recordingAnimationProvider.setRecordingVideoState(
                CameraRecordingAnimationProvider.VideoState.Idle
            )
            // Without an action callback, the stop gets a minimum chunk duration of 0 ms.
            overlayView.cameraOverlayBinding.cameraOverlayTimeLineRecorderView.stop(
                overlayView.actionCallback?.minChunkDurationMs ?: 0L,
            )
        }
    }
}
