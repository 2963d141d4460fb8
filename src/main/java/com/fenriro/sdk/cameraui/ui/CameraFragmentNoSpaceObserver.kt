/*
 * Shows a fixed no-space Snackbar whenever an Event with content arrives.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar

/**
 * Shows [R.string.err_no_space_left_recording] string resource in Snackbar.
 * Binding must be not null.
 */
class CameraFragmentNoSpaceObserver<T>(private val binding: FragmentCameraBinding) :
    Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        // Null content skips the Snackbar.
        event?.contentIfNotHandled?.let {
            // The payload carries no data; the cast only asserts that it is Unit and throws
            // ClassCastException otherwise.
            @Suppress("UNUSED_VARIABLE") val unused = it as Unit
            showSnackbar(binding.cameraParentView, R.string.err_no_space_left_recording)
        }
    }
}
