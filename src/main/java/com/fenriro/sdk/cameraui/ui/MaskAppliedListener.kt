package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Passes the mask applied state to the camera overlay view.
 *
 * @property binding The binding of the camera fragment layout.
 */
internal class MaskAppliedListener(
    private val binding: FragmentCameraBinding
) : Function1<Boolean, Unit> {
    override fun invoke(isMaskApplied: Boolean) {
        // Each value is forwarded unchanged, and this listener keeps no earlier state to compare
        // with.
        binding.cameraOverlayView.setMaskApplied(isMaskApplied)
    }
}
