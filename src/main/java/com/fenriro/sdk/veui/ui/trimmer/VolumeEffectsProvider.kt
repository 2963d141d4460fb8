/*
 * Supplies a copy of current with videoVolume set to original and additionalSourceVolume set to
 * additional; every other field keeps its value from current.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.data.SessionJsonSerializer.SerializedEditorEffects

internal class VolumeEffectsProvider(
    private val current: SerializedEditorEffects,
    private val original: Float,
    private val additional: Float
) : () -> SerializedEditorEffects {
    override fun invoke() = current.copy(
        videoVolume = original,
        additionalSourceVolume = additional
    )

}
