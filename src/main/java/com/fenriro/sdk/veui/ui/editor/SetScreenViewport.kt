/*
 * Forwards each GlViewport value to the overlay's setScreenViewport, so the overlay gets the same
 * viewport the caller receives.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetScreenViewport(private val binding: FragmentEditorBinding) :
    ((GlViewport) -> Unit) {
    override fun invoke(it: GlViewport) {
        binding.editorOverlayView.setScreenViewport(it)
    }
}
