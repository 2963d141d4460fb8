/*
 * Forwards a Boolean to the overlay's showUndo, passing the caller's value through unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class ShowUndo(private val binding: FragmentEditorBinding) : ((Boolean) -> Unit) {
    override fun invoke(it: Boolean) {
        binding.editorOverlayView.showUndo(it)
    }
}
