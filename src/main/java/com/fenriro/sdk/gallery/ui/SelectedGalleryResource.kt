package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

/**
 * Two selections of the same resource with different indices count as equal, so sets and diffs
 * keep only one of them.
 */
data class SelectedGalleryResource(
    val resource: GalleryResource,
    val selectedIndex: Int
) {
    // Equality and hash ignore selectedIndex: only the resource identifies a selection
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedGalleryResource) return false
        return resource == other.resource
    }

    override fun hashCode(): Int = resource.hashCode()
}
