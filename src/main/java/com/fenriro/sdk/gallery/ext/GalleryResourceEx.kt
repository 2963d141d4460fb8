/*
 * Filters a mixed list of gallery items by kind and converts each kept item into the matching
 * data-layer resource, dropping every item of the other kind.
 */
package com.fenriro.sdk.gallery.ext

import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

fun List<SimpleGalleryResource>.toImageResources() = mapNotNull {
    if (it is Picture) {
        // Only the URI and album name are carried over; the other arguments get fixed zero, empty
        // and null values.
        ImageGalleryResource(it.sourceUri, it.albumName, 0, 0, "", null)
    } else {
        null
    }
}
fun List<SimpleGalleryResource>.toVideoResources() = mapNotNull {
    if (it is Video) {
        VideoGalleryResource(
            duration = it.duration,
            speed = Speed.X1.value,
            sourceUri = it.sourceUri,
            album = it.albumName
        )
    } else {
        null
    }
}
