/*
 * Same steps as trimVideoCoroutine: volume changes first, then transitions as effects.
 */
package com.fenriro.sdk.veui.ui.trimmer

private suspend fun VideoTrimmerViewModel.trimmerThreadRunCoroutine() {
    serializeVolumeChanges()

    serializeTransitionsAsEffects()
}
