package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Passes the mute microphone state to the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class MuteMicListener(
    private val binding: FragmentCameraBinding
) : Function1<Boolean, Unit> {
    override fun invoke(isMicMuted: Boolean) {
        // True means the microphone is muted, and the value passes to the overlay unchanged.
        binding.cameraOverlayView.setMuteMicEnabled(isMicMuted)
    }
}
