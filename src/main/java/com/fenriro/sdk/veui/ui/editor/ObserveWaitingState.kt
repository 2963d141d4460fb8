/*
 * Forwards each waitingState value from the model to this fragment's handleWaitingState.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorFragment.observeWaitingState(model: EditorViewModel) {
    model.waitingState.collect {
        handleWaitingState(it)
    }
}
