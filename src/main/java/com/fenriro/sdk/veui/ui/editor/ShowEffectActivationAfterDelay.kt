package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

/**
 * Waits a short delay, then sets the editor's waiting state to
 * [EditorViewModel.WaitingState.EffectActivation].
 */
internal suspend fun EditorViewModel.showEffectActivationAfterDelay() {
    // If the coroutine is cancelled within 200 ms, the state never changes.
    delay(200L)
    _waitingState.value = EditorViewModel.WaitingState.EffectActivation
}
