package com.fenriro.sdk.cameraui.ui

import camera.engine.CameraFacing
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Passes the new camera facing to the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class CameraFacingListener(
    private val binding: FragmentCameraBinding
) : Function1<CameraFacing, Unit> {
    override fun invoke(cameraFacing: CameraFacing) {
        // Every call is forwarded, and this listener does not compare it with the previous facing.
        binding.cameraOverlayView.setCameraFacing(cameraFacing)
    }
}
