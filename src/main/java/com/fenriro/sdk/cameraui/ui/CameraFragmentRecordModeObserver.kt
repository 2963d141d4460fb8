package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event

/**
 * Passes the selected [RecordMode] to the overlay view.
 * Binding must be not null.
 */
class CameraFragmentRecordModeObserver<T>(private val binding: FragmentCameraBinding) :
    Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        event?.contentIfNotHandled?.let {
            // Content must be a RecordMode; any other type throws ClassCastException and the
            // overlay keeps its mode.
            val newMode = it as RecordMode
            binding.cameraOverlayView.recordMode = newMode
        }
    }
}
