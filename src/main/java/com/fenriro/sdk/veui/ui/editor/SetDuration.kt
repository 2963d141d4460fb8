/*
 * Forwards an Int duration value unchanged to the overlay view's setDuration.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetDuration(private val binding: FragmentEditorBinding) :
    ((Int) -> Unit) {
    override fun invoke(it: Int) {
        binding.editorOverlayView.setDuration(it)
    }
}
