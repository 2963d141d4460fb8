/*
 * Turns a PlayState into the Boolean passed to the overlay's changePlayState: PAUSED and
 * USER_TRACKING_TIMELINE give false, and any other state gives true.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.PlayState

internal class ChangePlayState(private val binding: FragmentEditorBinding) :
    ((PlayState) -> Unit) {
    override fun invoke(it: PlayState) {
        binding.editorOverlayView.changePlayState(!(it == PlayState.PAUSED || it == PlayState.USER_TRACKING_TIMELINE))
    }
}
