package com.fenriro.sdk.core.media.gallery

import android.net.Uri

/**
 * Reads gallery media as [SimpleGalleryResource]s.
 */
interface SimpleMediaDataProvider {

    /**
     * Recent pictures and videos of the gallery. Reads the media store, so it blocks.
     */
    fun loadSimpleGalleryResources(): List<SimpleGalleryResource>

    /**
     * The picture or video behind the uri, or null when the gallery does not hold it.
     */
    fun convertToSimpleGalleryResource(uri: Uri): SimpleGalleryResource?
}
