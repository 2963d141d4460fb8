/*
 * Sends each Int progress position to the overlay. While the fragment reports isEffectApplying, it
 * also updates the applied effect at that position.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetProgressPosition(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : ((Int) -> Unit) {
    override fun invoke(it: Int) {
        binding.editorOverlayView.setProgressPosition(it)
        if (fragment.isEffectApplying) {
            binding.editorOverlayView.updateEffect(it)
        }
    }
}
