/*
 * Suspending wrapper that only calls serializeVolumeChanges on the view model.
 */
package com.fenriro.sdk.veui.ui.trimmer

private suspend fun VideoTrimmerViewModel.saveVolumeChangesCoroutine() {
    serializeVolumeChanges()
}
