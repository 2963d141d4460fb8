/*
 * Ties each kind of gallery page to the MediaStore types it loads and to the plural resource that
 * counts its selection.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import androidx.annotation.PluralsRes
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.R

/**
 * What a gallery page lists, and how a selection of it is described.
 */
enum class GalleryMediaType(
    val mediaTypes: List<MediaType>,
    @PluralsRes private val selectionTextRes: Int
) {
    VIDEO(listOf(MediaType.Video), R.plurals.gallery_selection_count_description_video),
    IMAGE(listOf(MediaType.Image), R.plurals.gallery_selection_count_description_image),
    MIX(listOf(MediaType.Video, MediaType.Image), R.plurals.gallery_selection_count_description_mix);

    /**
     * The count is passed both as the quantity, which picks the plural form, and as the format
     * argument. So 1 and 3 pick different forms, and each form prints its own number.
     */
    fun buildSelectionText(context: Context, selectionCount: Int): String =
        context.resources.getQuantityString(selectionTextRes, selectionCount, selectionCount)
}
