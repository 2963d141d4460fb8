package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Enables or disables the flashlight in the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class FlashlightListener(
    private val binding: FragmentCameraBinding
) : Function1<Boolean, Unit> {
    override fun invoke(isEnabled: Boolean) {
        // The value is forwarded as is: true enables and false disables the overlay flashlight.
        binding.cameraOverlayView.enableFlashlight(isEnabled)
    }
}
