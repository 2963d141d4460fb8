/*
 * A callback that forwards AdjustTrackData-free AdvancedAudioVolumeParams unchanged to the
 * overlay's setRecommendedSoundsVolume, keeping the overlay on the latest values.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetRecommendedSoundsVolume(private val binding: FragmentEditorBinding) :
    ((AdvancedAudioVolumeParams) -> Unit) {
    override fun invoke(it: AdvancedAudioVolumeParams) {
        binding.editorOverlayView.setRecommendedSoundsVolume(it)
    }
}
