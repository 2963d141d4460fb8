/*
 * Stops the view model's captions process from within a coroutine.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.destroyCaptionsCoroutine() {
    captionsProcess.stop()
}
