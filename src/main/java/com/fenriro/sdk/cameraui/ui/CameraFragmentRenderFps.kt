/*
 * A callback that forwards each render frame-rate value it receives to the camera overlay's
 * renderFps.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class CameraFragmentRenderFps(private val binding: FragmentCameraBinding) : (Int) -> Unit {
    override fun invoke(renderFps: Int) {
        binding.cameraOverlayView.renderFps = renderFps
    }
}
