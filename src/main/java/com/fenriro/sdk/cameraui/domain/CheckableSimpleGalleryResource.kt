package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

/**
 * A gallery thumb of the background effect with its selection. The empty thumb ("no background")
 * can't be unchecked by tapping it again.
 */
data class CheckableSimpleGalleryResource(
    private val galleryResource: SimpleGalleryResource,
    private val isChecked: Boolean,
    private val isEmptyThumb: Boolean
) {
    val data: SimpleGalleryResource
        get() = galleryResource

    val checked: Boolean
        get() = isChecked

    val uncheckable: Boolean
        get() = isEmptyThumb

    /**
     * True for a real picture or video, false for the empty thumb.
     */
    fun isMedia(): Boolean = !isEmptyThumb
}
