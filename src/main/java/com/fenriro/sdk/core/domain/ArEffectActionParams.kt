package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

/**
 * Input of an effect action.
 */
sealed class ArEffectActionParams {

    /**
     * The action needs no input.
     */
    object Empty : ArEffectActionParams()

    /**
     * A picture or video from the gallery to show as the background.
     */
    data class BackgroundFile(val resource: SimpleGalleryResource) : ArEffectActionParams()
}
