package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event

/**
 * Updates overlay view with new video segment durations.
 * Binding must be not null.
 */
class CameraFragmentVideoDurationsObserver<T>(private val binding: FragmentCameraBinding) :
    Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        event?.contentIfNotHandled?.let {
            // The cast only checks that the content is a List; because of erasure, Long elements
            // are not verified.
            val newList = it as List<Long>
            binding.cameraOverlayView.videoDurations = newList
            binding.cameraOverlayView.onVideoRecordingFinished(newList)
        }
    }
}
