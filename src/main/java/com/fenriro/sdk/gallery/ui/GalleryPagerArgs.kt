package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import com.fenriro.sdk.core.domain.OpenGalleryMode
import kotlinx.parcelize.Parcelize

/**
 * Arguments of the gallery: which media may be picked, how many, and why it was opened.
 */
@Parcelize
data class GalleryPagerArgs(
    val isVideoAllowed: Boolean,
    val isImageAllowed: Boolean,
    val maxSelectAmount: Int,
    val minSelectAmount: Int,
    val selectionMode: OpenGalleryMode
) : Parcelable {
    val supportsVideo: Boolean get() = isVideoAllowed
    val supportsImage: Boolean get() = isImageAllowed
    val maxItems: Int get() = maxSelectAmount
    val minItems: Int get() = minSelectAmount
    val mode: OpenGalleryMode get() = selectionMode
}
