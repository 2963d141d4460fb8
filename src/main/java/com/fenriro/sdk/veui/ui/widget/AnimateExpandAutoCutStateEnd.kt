/*
 * A no-argument callback that makes editorAutoCutMusicParentView invisible, has
 * editorSurfaceParentView lay out and redraw again, and re-enables navigation-button clicks.
 * Unlike AnimateCollapseAutoCutMusicEnd, it leaves board gestures as they are.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isInvisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import kotlin.jvm.functions.Function0

private class AnimateExpandAutoCutStateEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.isInvisible = true
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        view.enableClicksOnNavigationButtons(true)
    }
}
