/*
 * Sets DraftSaving after 300 ms; cancelling the coroutine sooner leaves the state untouched.
 */
package com.fenriro.sdk.veui.ui.editor

import kotlinx.coroutines.delay

internal suspend fun EditorViewModel.launchDraftSavingNotifyCoroutine() {
    delay(300)
    _waitingState.value = EditorViewModel.WaitingState.DraftSaving
}
