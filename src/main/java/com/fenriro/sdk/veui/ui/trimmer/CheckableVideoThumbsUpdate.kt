/*
 * Turns each VideoData update into a list of checkable ranges and publishes it, checking only the
 * range whose index equals the model's currentWindow.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel.VideoData

internal class CheckableVideoThumbsUpdate(
    private val thisApply: MutableLiveData<List<CheckableData<VideoRecordRange>>>,
    private val model: VideoTrimmerViewModel
) : (VideoData) -> Unit {
    override fun invoke(data: VideoData) {
        // Example: with three ranges and currentWindow 1, only the second item is checked; a
        // window outside 0 to 2 checks none.
        val checkableRanges = data.ranges.mapIndexed { index, range ->
            CheckableData(
                range,
                index == model.currentWindow
            )
        }
        thisApply.value = checkableRanges
    }
}
