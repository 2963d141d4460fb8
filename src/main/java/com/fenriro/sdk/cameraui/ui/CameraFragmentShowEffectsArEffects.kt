/*
 * A callback that hands a list of AR effects to the camera overlay for display.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class CameraFragmentShowEffectsArEffects(private val binding: FragmentCameraBinding,
                                                  private val state: CameraViewState
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(arEffects: List<CheckableArEffect>) {
        // The flag is true only when the overlay's cameraViewState differs from the state captured
        // at construction.
        binding.cameraOverlayView.showEffects(
            arEffects, binding.cameraOverlayView.cameraViewState != state
        )
    }
}
