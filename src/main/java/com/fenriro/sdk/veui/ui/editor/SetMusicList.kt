/*
 * Pushes the auto-cut music state into the overlay. It uses the scroll-to-top variant only when
 * the accompanying scroll event yields true; otherwise it sets the list again without scrolling.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetMusicList(private val binding: FragmentEditorBinding) :
    ((EditorViewModel.AutoCutMusicStateWithScroll) -> Unit) {
    override fun invoke(it: EditorViewModel.AutoCutMusicStateWithScroll) {
        binding.editorOverlayView.setMusicList(it.autoCutMusicState)
        // A null result counts as no scroll.
        if (it.needToScrollEvent.getContentIfNotHandled() == true) {
            binding.editorOverlayView.setMusicListAndScrollToTop(it.autoCutMusicState)
        } else {
            binding.editorOverlayView.setMusicList(it.autoCutMusicState)
        }
    }
}
