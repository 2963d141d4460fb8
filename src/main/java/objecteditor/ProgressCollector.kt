/*
 * Flow collector for integer progress values that posts each one as a Progress event.
 */
package objecteditor

import captions.CaptionsEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards caption processing progress to the bottom sheet unless captions are playing.
internal class ProgressCollector(private val viewModel: ObjectEffectEditorViewModel) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        onProgress(value.toInt())
    }

    internal suspend fun onProgress(progress: Int) {
        val msg = "New state received progress = " + progress
        // A showing PlayEvent is never replaced, so progress is dropped during playback; postValue
        // also allows calls from background threads.
        if (viewModel.getBottomSheetStateData().value != CaptionsEvent.PlayEvent) {
            viewModel.getBottomSheetStateData().postValue(CaptionsEvent.Progress(progress))
        }
    }
}
