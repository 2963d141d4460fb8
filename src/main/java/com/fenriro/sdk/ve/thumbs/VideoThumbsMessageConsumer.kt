package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

/** Gets the results of a thumbnail collection on the main thread. */
interface VideoThumbsMessageConsumer {

    /** Sent first: how many thumbnails each range gets. */
    fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta)

    /** The thumbnails collected so far, by range. */
    fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>)
}
