package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

/**
 * Hides the camera configuration viewer parent view.
 *
 * @param binding The binding of the camera configuration viewer.
 */
internal class HideConfigViewerListener(
    private val binding: ViewCameraConfigViewerBinding
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // The argument is ignored, and setting isVisible to false makes the parent view GONE.
        binding.cameraConfigViewerParentView.isVisible = false
    }
}
