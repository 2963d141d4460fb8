/*
 * Empties the player's effects and video ranges, then resets effect and draft state and marks the
 * draft closed.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.effects.Effects

internal fun EditorViewModel.closeDraftCoroutine(update: Boolean) {
    val reset: () -> Unit = {
        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        _waitingState.value = EditorViewModel.WaitingState.DraftClosed
    }
    videoPlayer?.setEffects(Effects())
    videoPlayer?.setVideoRanges(emptyList())
    if (!update) {
        reset()
    } else {
        // Reset waits for serialization so the draft is updated before effects are cleared.
        serializeAllEffects {
            updateCurrentDraft()
            reset()
        }
    }
}
