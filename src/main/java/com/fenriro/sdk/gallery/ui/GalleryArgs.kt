package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import com.fenriro.sdk.core.domain.OpenGalleryMode
import kotlinx.parcelize.Parcelize

/**
 * Arguments of one gallery page: what it lists and why the gallery was opened.
 */
@Parcelize
data class GalleryArgs(
    val galleryMediaType: GalleryMediaType,
    val mode: OpenGalleryMode
) : Parcelable
