/*
 * Finds the first checked background thumb, scrolls the effect gallery list to its index, and
 * passes its resource to the overlay's action callback if one is set.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.cameraui.databinding.LayoutBgEffectBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import java.util.NoSuchElementException

private class ApplySelectedBackground(
    private val thumbs: List<CheckableSimpleGalleryResource>,
    private val binding: LayoutBgEffectBinding,
    private val overlayView: CameraOverlayView
) : kotlin.Function0<Unit> {

    override operator fun invoke() {
        for ((index, value) in thumbs.withIndex()) {
            if (value.checked) {
                binding.bgEffectGalleryListView.scrollToPosition(index)
                overlayView.actionCallback?.onApplySelectedBackground(value.data)
                return
            }
        }
        // Reached when no thumb is checked, including when the list is empty, so the caller
        // receives the exception.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }
}
