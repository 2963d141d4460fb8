/*
 * Opens the trimmer by taking the first camera-track data, clearing the session and going back,
 * then passing the ranges, track and aspect setting to the action callback.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

/**
 * A callback for trimming video
 * @see EditorFragment.overlayViewCallback
 * @see EditorFragment.actionCallback
 */
internal class OverlayTrimVideo(private val fragment: EditorFragment) : () -> Unit {
    override fun invoke() {
        fragment
            .viewModel
            .getMusicTrackData(MusicEffectType.CAMERA_TRACK)
            .first()
            .let { trackData: TrackData ->
                fragment.viewModel.clearCurrentSession()
                fragment.viewModel.onBack()
                // With a null actionCallback, the session is still cleared and onBack still runs.
                fragment.actionCallback?.onEditorOpenTrimmer(
                    fragment.videoRanges,
                    trackData,
                    fragment.viewModel.aspectSetting
                )
            }
    }
}
