package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Speed

/**
 * Updates the recording speed icon in the camera overlay view, mapping the Speed to a CameraSpeed.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class RecordingSpeedIconListener(
    private val binding: FragmentCameraBinding
) : Function1<Speed, Unit> {
    override fun invoke(speedValue: Speed) {
        // The overlay takes a CameraSpeed, so the core Speed is mapped through
        // CameraSpeed.fromSpeed first.
        binding.cameraOverlayView.setRecordingSpeedIcon(CameraSpeed.fromSpeed(speedValue))
    }
}
