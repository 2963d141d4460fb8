/*
 * Reacts to each download state of a recommended track: an error pauses audio, drops the applied
 * sound and posts an error event, progress disables the sound controls, and success applies the
 * track and re-enables them.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.ve.data.autocut.DownloadState
import kotlinx.coroutines.flow.FlowCollector

internal class CollectDownloadingStateCollector(
    private val viewModel: EditorViewModel
) : FlowCollector<DownloadState> {
    override suspend fun emit(value: DownloadState) {
        when (value) {
            is DownloadState.Error -> {
                with(viewModel) {
                    pauseAudio()
                    appliedRecommendedSound = null
                    postEmptyEvent(_trackDownloadErrorEvent)
                    _isRecommendedSoundControlsEnable.postValue(true)
                }
            }

            is DownloadState.Progress -> {
                viewModel._isRecommendedSoundControlsEnable.postValue(false)
            }

            is DownloadState.Success -> {
                viewModel.applyAutoCutMusic(value.trackId, value.file)
                viewModel._isRecommendedSoundControlsEnable.postValue(true)
            }

            else -> Unit
        }
        // Every state, including unmatched ones, is re-emitted after its side effects, so
        // downstream collectors see it already handled.
        viewModel.handledDownloadingState.emit(value)
    }
}
