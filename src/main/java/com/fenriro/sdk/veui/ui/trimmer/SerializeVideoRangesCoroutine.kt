/*
 * Saves the trimmer session with list copies of the current ranges and transitions.
 */
package com.fenriro.sdk.veui.ui.trimmer

private suspend fun VideoTrimmerViewModel.serializeVideoRangesCoroutine() {
    editorSessionHelper.saveTrimmerSession(
        currentVideoRecordRanges.toList(),
        currentTransitions.toList()
    )
}
