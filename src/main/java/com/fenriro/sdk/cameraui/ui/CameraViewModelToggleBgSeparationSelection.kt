/*
 * Toggles a gallery item's background-separation selection. A video that fails validation is
 * refused, and a BgEffectVideoException toast is posted instead.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.Event

internal suspend fun CameraViewModel.launchToggleBgSeparationSelection(galleryResource: SimpleGalleryResource) {
    // Only videos are validated. Any result other than VALID_FILE blocks the toggle, and other
    // resource types always go through.
    if (galleryResource is Video
        && videoValidator.getValidationResult(galleryResource.sourceUri) != MediaValidationResultType.VALID_FILE
    ) {
        errorToastData.postValue(Event(BgEffectVideoException()))
    } else {
        checkableThumbsHolder.toggleSelection(galleryResource)
    }
}
