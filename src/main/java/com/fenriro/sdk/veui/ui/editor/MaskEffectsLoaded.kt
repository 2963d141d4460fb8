/*
 * Marks the owner's masks as loaded and asks it to check completion, ignoring the list.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect

internal class MaskEffectsLoaded(private val owner: MaskEffectsDeserializer) : (List<Effect>) -> Unit {
    override fun invoke(value: List<Effect>) {
        owner.isMasksLoaded = true
        owner.checkForCompletion()
    }
}
