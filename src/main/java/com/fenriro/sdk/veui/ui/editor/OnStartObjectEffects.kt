package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * A callback passing object effects to the overlay view
 * @see EditorFragment.onStart
 */
internal class OnStartObjectEffects(private val binding: FragmentEditorBinding) :
    (Set<ObjectEffect>) -> Unit {
    override fun invoke(objectEffects: Set<ObjectEffect>) {
        binding.editorOverlayView.setObjectEffects(objectEffects)
    }
}
