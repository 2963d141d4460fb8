package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Shows the camera info text in the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class CameraInfoTextListener(
    private val binding: FragmentCameraBinding
) : Function1<String, Unit> {
    override fun invoke(debugMessage: String) {
        // The text reaches the overlay as is, without trimming or formatting.
        binding.cameraOverlayView.setCameraInfoText(debugMessage)
    }
}
