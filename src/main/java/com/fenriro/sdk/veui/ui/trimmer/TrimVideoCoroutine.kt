/*
 * Serializes volume changes first, then serializes transitions as effects.
 */
package com.fenriro.sdk.veui.ui.trimmer

private suspend fun VideoTrimmerViewModel.trimVideoCoroutine() {
    serializeVolumeChanges()

    serializeTransitionsAsEffects()
}
