package com.fenriro.sdk.ve.thumbs

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation

/**
 * What a [ThumbCollectorThread] collects: thumbnails of each range in [videoRanges], spaced as
 * [thumbsConfig] says.
 */
data class ThumbRequestParams(
    val thumbsConfig: ThumbsConfig,
    val videoRanges: List<ThumbVideoRequestParams>,
) {

    /**
     * [maxThumbsCount] thumbnails per [timeIntervalUs] of video (the whole video when it is
     * shorter); the callers give the interval in the timeline's milliseconds. A size of 0 keeps
     * the frame's own size.
     */
    data class ThumbsConfig(
        val thumbWidth: Int,
        val thumbHeight: Int,
        val maxThumbsCount: Int,
        val timeIntervalUs: Long,
    )

    /** One range of a source: [range] in ms on the source, shown turned by [rotation]. */
    data class ThumbVideoRequestParams(
        val uuid: ParcelUuid,
        val videoUri: Uri,
        val range: LongRange,
        val rotation: Rotation,
    )
}
