/*
 * Opens the overlay's text editor and notifies any set actionCallback when an unhandled
 * interaction-on-video event arrives.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType

internal class ShowTextEditor(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) :
    ((Event<InteractionOnVideoType>) -> Unit) {
    override fun invoke(it: Event<InteractionOnVideoType>) {
        // The content only gates the two calls; its value is unused.
        it.getContentIfNotHandled()?.let {
            binding.editorOverlayView.onShowTextEditor()
            fragment.actionCallback?.onEditorAddInteractionOnVideo()
        }
    }
}
