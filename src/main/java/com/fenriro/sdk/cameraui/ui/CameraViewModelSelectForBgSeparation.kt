/*
 * Selects a gallery resource in checkableThumbsHolder, with none of the video validation that the
 * toggle path applies.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

internal suspend fun CameraViewModel.launchSelectForBgSeparation(galleryResource: SimpleGalleryResource) {
    checkableThumbsHolder.select(galleryResource)
}
