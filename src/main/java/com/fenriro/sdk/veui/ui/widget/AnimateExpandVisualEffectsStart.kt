/*
 * A no-argument callback that makes editorVisualAndTimeEffectsParentView visible, clears
 * visualEffectsAdapter, hides the action views, and blocks board gestures and navigation-button
 * clicks. AnimateCollapseVisualEffectsEnd switches the gestures and clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isVisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import kotlin.jvm.functions.Function0

private class AnimateExpandVisualEffectsStart(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.isVisible = true
        view.visualEffectsAdapter.clear()
        view.showActions(false)
        view.allowBoardGestures(false)
        view.enableClicksOnNavigationButtons(false)
    }
}
