/*
 * Maps each emitted list of auto-cut tracks through the view model and re-emits the result on its
 * mutable auto-cut music result flow.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import kotlinx.coroutines.flow.FlowCollector

internal class AutoCutMusicCollector(
    private val viewModel: EditorViewModel,
) : FlowCollector<List<AutoCutTrack>> {
    override suspend fun emit(value: List<AutoCutTrack>) {
        viewModel.mutableAutoCutMusicResult.emit(viewModel.mapAutoCutMusicResult(value))
    }
}
