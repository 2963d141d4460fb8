/*
 * Bridges the view model's single-trimmer thumbnail flow to the fragment: invoke collects
 * singleTrimmerThumbBitmapData into a SingleThumbsCollector, which passes each emitted bitmap list
 * to the single trimmer view.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.CoroutineScope

internal class CollectSingleThumbs(
    private val fragment: VideoTrimmerFragment,
    private val viewModel: VideoTrimmerViewModel
) : suspend (CoroutineScope) -> Unit {

    // Collects single trimmer thumbnails until the scope is cancelled
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val singleTrimmerThumbBitmapData = viewModel.singleTrimmerThumbBitmapData
        val singleThumbsCollector = SingleThumbsCollector(fragment)
        singleTrimmerThumbBitmapData.collect(singleThumbsCollector)
    }
}
