/*
 * Posts each emitted list of tracks with state to the view model's auto-cut music state, paired
 * with the needToScrollRecommendedSoundToStart flag read at that moment.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import kotlinx.coroutines.flow.FlowCollector

internal class AutoCutMusicStateCollector(
    private val viewModel: EditorViewModel,
) : FlowCollector<List<AutoCutTrackWithState>> {
    override suspend fun emit(value: List<AutoCutTrackWithState>) {
        // The flag is read on each emit, so a change only shows up with the next list.
        viewModel._autoCutMusicState.postValue(
            EditorViewModel.AutoCutMusicStateWithScroll(
                value,
                viewModel.needToScrollRecommendedSoundToStart
            )
        )
    }
}
