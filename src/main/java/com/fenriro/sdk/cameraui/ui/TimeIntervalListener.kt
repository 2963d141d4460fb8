package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Shows the new video time interval on the time interval button and updates the timeline mode of the fragment.
 *
 * @param binding The binding of the camera fragment layout.
 * @property invoke Takes the new time interval.
 */
internal class TimeIntervalListener(
    private val binding: FragmentCameraBinding,
    private val fragment: CameraFragment
) : Function1<Long, Unit> {
    override fun invoke(timeInterval: Long) {
        // The interval is only shown through the formatter, and the Long itself is not kept here.
        binding.cameraOverlayView.cameraOverlayBinding.timeIntervalBtn.text =
            fragment.videoTimeIntervalFormatter.format(timeInterval)
        // Keep this order: define the timeline mode, then apply it.
        fragment.defineTimelineMode()
        fragment.setTimeLineMode()
    }
}
