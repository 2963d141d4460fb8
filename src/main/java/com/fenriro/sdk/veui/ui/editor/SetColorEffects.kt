/*
 * A callback that hands a list of CheckableArEffect items to the overlay's setColorEffects,
 * passing the list through as received.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetColorEffects(private val binding: FragmentEditorBinding) :
    ((List<CheckableArEffect>) -> Unit) {
    override fun invoke(it: List<CheckableArEffect>) {
        binding.editorOverlayView.setColorEffects(it)
    }
}
