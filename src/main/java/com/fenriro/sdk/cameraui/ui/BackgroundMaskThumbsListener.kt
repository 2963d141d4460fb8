package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource

/**
 * Passes the background mask thumbnails to the camera overlay view.
 *
 * @param binding The binding of the camera fragment layout.
 */
internal class BackgroundMaskThumbsListener(
    private val binding: FragmentCameraBinding
) : Function1<List<CheckableSimpleGalleryResource>, Unit> {
    override fun invoke(galleryThumbs: List<CheckableSimpleGalleryResource>) {
        // The list is forwarded as received, empty or not, and no checked items are filtered here.
        binding.cameraOverlayView.setBackgroundMaskThumbs(galleryThumbs)
    }
}
