/*
 * A callback that passes the luts list to the camera overlay's showEffects.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class CameraFragmentShowEffectsLuts(private val binding: FragmentCameraBinding,
                                             private val state: CameraViewState
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(luts: List<CheckableArEffect>) {
        // The second argument is true when the overlay's current cameraViewState is not the state
        // given to the constructor.
        binding.cameraOverlayView.showEffects(
            luts, binding.cameraOverlayView.cameraViewState != state
        )
    }
}
