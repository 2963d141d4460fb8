package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

/**
 * Makes the camera configuration viewer parent view visible.
 *
 * @param binding The binding of the camera configuration viewer.
 */
internal class ShowConfigViewerListener(
    private val binding: ViewCameraConfigViewerBinding
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // The clicked view is ignored: whichever view triggers this, the parent viewer view
        // becomes visible.
        binding.cameraConfigViewerParentView.isVisible = true
    }
}
