package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.Album

/**
 * A page of the gallery pager, told by the pager what to list and what is selected.
 */
interface GalleryPage {

    /** Shows the items of [selectedAlbum]. */
    fun onRequestList(selectedAlbum: Album)

    fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>)

    /** The pager's bottom bar is [paddingBottom] high; the page keeps its items clear of it. */
    fun onHandleLayoutChanges(paddingBottom: Int)

    /** @return true when the page consumed the back press. */
    fun onHandleBackPressed(): Boolean
}
