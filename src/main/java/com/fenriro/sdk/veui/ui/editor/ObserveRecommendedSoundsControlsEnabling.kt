package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * An observer for recommended sound controls enabling
 * @see EditorFragment.observeRecommendedSoundsData
 */
internal class ObserveRecommendedSoundsControlsEnabling(private val binding: FragmentEditorBinding) :
    (Boolean) -> Unit {
    /**
     * Every emission is forwarded, so a later false disables controls that an earlier true
     * enabled.
     */
    override fun invoke(areControlsEnabled: Boolean) {
        binding.editorOverlayView.changeRecommendedSoundControlsEnabling(areControlsEnabled)
    }
}
