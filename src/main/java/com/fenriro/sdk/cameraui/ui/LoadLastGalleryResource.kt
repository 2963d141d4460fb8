/*
 * Fetches the last gallery resource on the default dispatcher, then publishes it to
 * lastGalleryResourceData as a one-shot event.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.withContext

internal suspend fun CameraViewModel.launchLoadLastGalleryResource() {
    withContext(CoroutineDispatcherProvider.default) {
        lastMediaResourceProvider.getLastResourceUri()
    }.let { canvasContentResource ->
        if (canvasContentResource == null || canvasContentResource.isNullOrEmpty()) {
            Event<CameraViewModel.LastGalleryResourceResult>(CameraViewModel.LastGalleryResourceResult.NotAvailable)
        } else {
            Event<CameraViewModel.LastGalleryResourceResult>(
                CameraViewModel.LastGalleryResourceResult.Content(canvasContentResource)
            )
        }
    }.apply(lastGalleryResourceData::setValue)
}
