package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

/**
 * The gallery pager as its pages see it: it keeps the selection shared by all pages.
 */
interface GalleryPagerCallback {

    fun setCurrentPage(page: GalleryPage)

    /** Selects [item], or unselects it when it is selected. */
    fun changeSelection(item: GalleryResource)

    /** Unselects [ids], or every item when null. */
    fun clearSelections(ids: List<GalleryResource>? = null)

    fun isSelected(item: GalleryResource): Boolean
}
