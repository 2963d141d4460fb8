/*
 * A no-argument callback that makes editorVisualAndTimeEffectsParentView invisible, keeping its
 * layout space, then switches board gestures and navigation-button clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isInvisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import kotlin.jvm.functions.Function0

private class AnimateCollapseVisualEffectsEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.isInvisible = true
        view.allowBoardGestures(true)
        view.enableClicksOnNavigationButtons(true)
    }
}
