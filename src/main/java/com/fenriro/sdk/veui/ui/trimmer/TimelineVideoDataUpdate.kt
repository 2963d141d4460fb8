/*
 * Handles each VideoData update by starting playback with transitions on the model, then
 * publishing the same data to thisApply.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel.VideoData

internal class TimelineVideoDataUpdate(
    private val thisApply: MutableLiveData<VideoData>,
    private val model: VideoTrimmerViewModel
) : (VideoData) -> Unit {
    override fun invoke(it: VideoData) {
        model.playVideoWithTransitions(it)

        // emit new video data
        thisApply.value = it
    }
}
