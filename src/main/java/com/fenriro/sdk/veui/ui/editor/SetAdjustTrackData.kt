/*
 * A callback that forwards each AdjustTrackData value from the editor view model straight to the
 * overlay view, unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetAdjustTrackData(private val binding: FragmentEditorBinding) :
    ((EditorViewModel.AdjustTrackData) -> Unit) {
    override fun invoke(it: EditorViewModel.AdjustTrackData) {
        binding.editorOverlayView.setAdjustTrackData(it)
    }
}
