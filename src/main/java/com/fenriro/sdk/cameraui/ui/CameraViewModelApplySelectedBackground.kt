package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

/**
 * @param galleryResource - background media resource to set
 * Launch BackgroundSeparationActionDataProvider action for effect.
 * Set [galleryResource] as a background media.
 */

internal suspend fun CameraViewModel.launchApplySelectedBackground(galleryResource: SimpleGalleryResource) {
    (arEffectActionProvider.value as? BackgroundSeparationActionDataProvider)?.doAction(
        ArEffectActionParams.BackgroundFile(galleryResource)
    )?.also { data ->
        // Apply only if this background is still the last selected one
        if (lastBackgroundResource == galleryResource) {
            // Late results for an earlier pick are dropped here. Nothing applies when the provider
            // type differs or doAction returns null.
            arEffectHandler.invokeEffectPlayerMethod(data)
        }
    }
}
