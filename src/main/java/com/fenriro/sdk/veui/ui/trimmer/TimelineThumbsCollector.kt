package com.fenriro.sdk.veui.ui.trimmer

import android.graphics.Bitmap
import android.os.ParcelUuid
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emitted map holds one bitmap list per clip (by mediaId); the timeline gets them in the
 * clips' playing order.
 */
internal class TimelineThumbsCollector(
    private val fragment: VideoTrimmerFragment
) : FlowCollector<Map<ParcelUuid, List<Bitmap>>> {

    override suspend fun emit(map: Map<ParcelUuid, List<Bitmap>>) {
        val timelineView = fragment.binding.trimmerTimelineView
        timelineView.setThumbs(
            fragment.trimmerViewModel.currentVideoRecordRanges.flatMap { map[it.mediaId].orEmpty() }
        )
    }
}
