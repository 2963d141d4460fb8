package com.fenriro.sdk.gallery.data

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * An album of the device gallery. The parent album holds every item of all albums.
 *
 * @param sourceUri the album's cover item
 */
data class Album(
    val title: String,
    val sourceUri: Uri,
    val itemsCount: Int,
    private val parent: Boolean = false,
    val validationResult: MediaValidationResultType? = null
) {
    fun isParent(): Boolean = parent
}
