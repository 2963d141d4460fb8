/*
 * Hands a list of Float sound-wave values to the overlay view's setSoundWave, unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetSoundWave(private val binding: FragmentEditorBinding) :
    ((List<Float>) -> Unit) {
    override fun invoke(it: List<Float>) {
        binding.editorOverlayView.setSoundWave(it)
    }
}
