/*
 * Reacts to recording errors by showing a fixed Snackbar and logging the throwable.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar

/**
 * Shows `err_camera_recording` string resource in Snackbar.
 * Binding must be not null.
 */
class CameraFragmentRecordingErrorObserver<T>(private val binding: FragmentCameraBinding) :
    Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        event?.contentIfNotHandled?.let {
            // The content must be a Throwable, or the cast throws.
            val e = it as Throwable
            showSnackbar(binding.cameraParentView, R.string.err_camera_recording)
            // Logged at warning level under the CameraFragment tag, after the Snackbar, using the
            // throwable's toString.
            Log.w("CameraFragment", "Camera error: $e")
        }
    }
}
