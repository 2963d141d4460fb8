package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Passes the camera frames per second value to the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class CameraFpsListener(
    private val binding: FragmentCameraBinding
) : Function1<Int, Unit> {
    override fun invoke(fps: Int) {
        // The message is built but not logged
        "Camera frames fps = $fps"
        // The raw fps value is passed on with no range check or rounding.
        binding.cameraOverlayView.setCameraFps(fps)
    }
}
