package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * A callback applying the auto-cut music state to the overlay view
 * @see EditorFragment.onStart
 * @see EditorOverlayView.applyAutoCutMusicState
 */
internal class OnStartAutoCutMusicState(private val binding: FragmentEditorBinding) :
    (String?) -> Unit {
    override fun invoke(data: String?) {
        // Null is forwarded unchanged; what a null state means is left to applyAutoCutMusicState.
        binding.editorOverlayView.applyAutoCutMusicState(data)
    }
}
