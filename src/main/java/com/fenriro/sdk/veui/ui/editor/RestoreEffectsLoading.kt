package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

/**
 * Shows the effects loading state after a delay.
 */
internal suspend fun EditorViewModel.showEffectsLoadingAfterDelay() {
    // If the coroutine is cancelled during this 100 ms wait, the loading state is never set.
    delay(100)
    _waitingState.value = EditorViewModel.WaitingState.EffectsLoading
}
