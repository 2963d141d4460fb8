package com.fenriro.sdk.veui.ui.trimmer

import android.graphics.Bitmap
import android.os.ParcelUuid
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emitted map is handed whole to the timeline view, with one bitmap list per ParcelUuid key.
 */
internal class TimelineThumbsCollector(
    private val fragment: VideoTrimmerFragment
) : FlowCollector<Map<ParcelUuid, List<Bitmap>>> {

    override suspend fun emit(map: Map<ParcelUuid, List<Bitmap>>) {
        val timelineView = fragment.binding.trimmerTimelineView
        timelineView.setThumbs(map)
    }
}
