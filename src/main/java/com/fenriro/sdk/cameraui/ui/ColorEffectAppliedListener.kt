package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Passes the color effect applied state to the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class ColorEffectAppliedListener(
    private val binding: FragmentCameraBinding
) : Function1<Boolean, Unit> {
    override fun invoke(isApplied: Boolean) {
        // Only the applied flag is passed, not which color effect is applied.
        binding.cameraOverlayView.setColorEffectApplied(isApplied)
    }
}
