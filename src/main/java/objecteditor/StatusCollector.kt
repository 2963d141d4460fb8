/*
 * Flow collector that stores each caption processing status in the view model before reacting to
 * it.
 */
package objecteditor

import android.util.Log
import com.fenriro.sdk.core.data.CheckableData
import captions.CaptionsEvent
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import kotlinx.coroutines.flow.FlowCollector

// Maps caption processing statuses to bottom sheet states and caption items.
internal class StatusCollector(private val viewModel: ObjectEffectEditorViewModel) : FlowCollector<CaptionsProcessStatus> {

    override suspend fun emit(value: CaptionsProcessStatus) {
        onStatus(value)
    }

    internal suspend fun onStatus(status: CaptionsProcessStatus) {
        val msg = "Received new status = " + status
        viewModel.setCaptionsStatus(status)
        // Failure, NoSpeechRecognized and NoInternetConnection are error outcomes: a lost
        // connection posts ClearEvent, the other two post ResetEvent, and nothing is posted while
        // a PlayEvent is showing.
        if (status == CaptionsProcessStatus.Failure ||
            status == CaptionsProcessStatus.NoSpeechRecognized ||
            status == CaptionsProcessStatus.NoInternetConnection) {
            if (viewModel.getBottomSheetStateData().value != CaptionsEvent.PlayEvent) {
                viewModel.getBottomSheetStateData().postValue(if (status is CaptionsProcessStatus.NoInternetConnection) CaptionsEvent.ClearEvent else CaptionsEvent.ResetEvent)
            }
        } else if (status !is CaptionsProcessStatus.InProgress) {
            if (!(status == CaptionsProcessStatus.Canceled)) {
                // On success, each caption becomes an unchecked item, the sheet is stopped unless
                // it is playing, and the captions list is passed on; for example, three captions
                // post three items with checked = false.
                if (status is CaptionsProcessStatus.Success) {
                    viewModel.applyPreviewScroller(true)
                    val captionItemsData = viewModel.getCaptionItemsData()
                    val items = status.captions.map { CheckableData(it, false) }
                    captionItemsData.postValue(items)
                    if (viewModel.getBottomSheetStateData().value != CaptionsEvent.PlayEvent) {
                        viewModel.getBottomSheetStateData().postValue(CaptionsEvent.StopEvent)
                    }
                    viewModel.handleCaptionsList(status.captions)
                } else {
                    Log.w("EffectEditorViewModel", "Unhandled state - " + status)
                }
            }
        }
    }
}
