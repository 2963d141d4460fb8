/*
 * Forwards each emitted AdjustTrackDurations value straight to the editor overlay view.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * An observer for [EditorViewModel.AdjustTrackDurations] live data
 * @see EditorFragment.observeRecommendedSoundsData
 */
internal class ObserveRecommendedSoundsAdjustTrackDurations(private val binding: FragmentEditorBinding) :
    (EditorViewModel.AdjustTrackDurations) -> Unit {
    override fun invoke(data: EditorViewModel.AdjustTrackDurations) {
        // Every emission reaches the view unfiltered, with no null or change check.
        binding.editorOverlayView.setAdjustTrackDurations(data)
    }
}
