/*
 * Forwards a tapped gallery thumb's resource to the overlay's action callback, and does nothing
 * while no callback is set.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource

internal class BgEffectsItemSelected(private val overlayView: CameraOverlayView) : Function1<CheckableSimpleGalleryResource, Unit> {

    override operator fun invoke(cgr: CheckableSimpleGalleryResource) {
        val actionCallback: CameraOverlayView.OnActionCallback = overlayView.actionCallback ?: return
        actionCallback.onGalleryThumbSelected(cgr.data)
    }
}
