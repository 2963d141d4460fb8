/*
 * A callback that passes each EffectsData value unchanged to the overlay view's setEffects,
 * without filtering or converting it.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.EffectsData

internal class SetEffects(private val binding: FragmentEditorBinding) :
    ((EffectsData) -> Unit) {
    override fun invoke(it: EffectsData) {
        binding.editorOverlayView.setEffects(it)
    }
}
