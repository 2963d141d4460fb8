package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Starts the recording animation in the camera overlay view when the recording has started.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class RecordingStateListener(
    private val binding: FragmentCameraBinding
) : Function1<Boolean, Unit> {
    override fun invoke(recording: Boolean) {
        // The message is built but not logged
        "recordingChanged STARTED: $recording"
        // Only a start triggers the animation, and false does nothing here, so this listener never
        // stops it.
        if (recording) {
            binding.cameraOverlayView.startRecordingAnimation()
        }
    }
}
