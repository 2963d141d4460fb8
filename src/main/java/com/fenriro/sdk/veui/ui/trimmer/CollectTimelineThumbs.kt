/*
 * Bridges the view model's timeline thumbnail flow to the fragment: invoke collects
 * timelineThumbBitmapData into a TimelineThumbsCollector, which orders each per-clip map before
 * handing it to the timeline.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope

internal class CollectTimelineThumbs(
    private val fragment: VideoTrimmerFragment,
    private val viewModel: VideoTrimmerViewModel
) : suspend (CoroutineScope) -> Unit {

    // Collects timeline thumbnails until the scope is cancelled
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val timelineThumbBitmapData = viewModel.timelineThumbBitmapData
        val timelineThumbsCollector = TimelineThumbsCollector(fragment)
        timelineThumbBitmapData.collect(timelineThumbsCollector)
    }
}
