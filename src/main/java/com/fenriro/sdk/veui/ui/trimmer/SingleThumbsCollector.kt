/*
 * Receives each bitmap list from the single-trimmer thumbnail flow and hands it directly to the
 * fragment's singleTrimmerView through setThumbs.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.graphics.Bitmap
import kotlinx.coroutines.flow.FlowCollector

internal class SingleThumbsCollector(
    private val fragment: VideoTrimmerFragment
) : FlowCollector<List<Bitmap>> {

    override suspend fun emit(list: List<Bitmap>) {
        val singleTrimmerView = fragment.binding.singleTrimmerView
        singleTrimmerView.setThumbs(list)
    }
}
