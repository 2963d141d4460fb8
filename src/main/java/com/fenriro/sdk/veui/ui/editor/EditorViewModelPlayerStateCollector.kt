/*
 * Reacts to player state changes by moving the editor position and stopping a pending effect. On
 * FINISHED, the position jumps to the total duration, or to 0 when none is known.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.playback.PlayerState
import kotlinx.coroutines.flow.FlowCollector

internal class EditorViewModelPlayerStateCollector(
    private val viewModel: EditorViewModel,
) : FlowCollector<PlayerState> {
    override suspend fun emit(value: PlayerState) {
        viewModel.apply {
            if (value == PlayerState.FINISHED) {
                editorPositionUpdateData.value = (editorTotalDurationData.value ?: 0)
            }
            // Both IDLE and FINISHED stop the pending effect once and clear it, so a later state
            // does not stop it again.
            if (value == PlayerState.IDLE || value == PlayerState.FINISHED) {
                applyingEffectToStop?.let { stopApplyingEffectInternal(it) }
                applyingEffectToStop = null
            }
        }
    }
}
