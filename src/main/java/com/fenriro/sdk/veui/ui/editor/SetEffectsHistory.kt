/*
 * Passes a Stack of timeline-entry position lists to the overlay's setEffectsHistory. The
 * reference is handed over as is, so the overlay and the caller hold the same Stack.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.ArrayList
import java.util.Stack

internal class SetEffectsHistory(private val binding: FragmentEditorBinding) :
        ((Stack<java.util.ArrayList<TimeLineEntryPosition>>) -> Unit) {
    override fun invoke(it: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorOverlayView.setEffectsHistory(it)
    }
}
