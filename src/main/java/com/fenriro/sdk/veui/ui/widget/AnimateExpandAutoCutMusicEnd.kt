/*
 * A no-argument callback that schedules a new layout pass and a redraw of editorSurfaceParentView,
 * then re-enables navigation-button clicks, without changing any panel's visibility.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import kotlin.jvm.functions.Function0

private class AnimateExpandAutoCutMusicEnd(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        binding.editorSurfaceParentView.requestLayout()
        binding.editorSurfaceParentView.invalidate()
        view.enableClicksOnNavigationButtons(true)
    }
}
