/*
 * Checks whether a set of clip durations plus a number of slideshows fits within the editor's
 * maximum total video length.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.data.EditorConfig

internal class FeatureDurationConfigProviderImpl(private val editorConfig: EditorConfig) :
    FeatureDurationConfigProvider {
    override val maxTotalVideoDuration: Long
        get() = editorConfig.maxTotalVideoDurationMs

    override fun validateDuration(videoDurations: List<Long>, amountOfSlideshows: Int): Boolean {
        val totalSlideshowsVideosDuration =
            (amountOfSlideshows * editorConfig.slideShowSourceVideoDurationMs)
        // Each slideshow counts as a fixed-length source video, and the limit is inclusive: with a
        // 60000 ms limit, clips of 20000 and 30000 and one 10000 ms slideshow pass.
        return editorConfig.maxTotalVideoDurationMs >= videoDurations.sum() + totalSlideshowsVideosDuration
    }
}
