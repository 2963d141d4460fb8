/*
 * A private suspend wrapper that only calls restartVideo.
 */
package com.fenriro.sdk.veui.ui.editor

private suspend fun EditorViewModel.restartVideoCoroutine() {
    restartVideo()
}
