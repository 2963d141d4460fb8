package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Passes the ISO and exposure time values to the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 * @property invoke Takes the ISO as the first and the exposure time as the second value.
 */
internal class ExposureInfoListener(
    private val binding: FragmentCameraBinding
) : Function1<Pair<Int, Int>, Unit> {
    /**
     * The pair holds the ISO first and the exposure time second.
     */
    override fun invoke(captureInfo: Pair<Int, Int>) {
        // The message is built but not logged
        "Camera iso = ${captureInfo.first} time = ${captureInfo.second}"
        // The overlay takes the ISO, then the exposure time, in this argument order.
        binding.cameraOverlayView.setExposureInfo(captureInfo.first, captureInfo.second)
    }
}
