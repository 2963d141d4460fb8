/*
 * A no-argument callback that makes editorAutoCutMusicParentView visible, hides the action views,
 * and blocks board gestures and navigation-button clicks; AnimateCollapseAutoCutMusicEnd switches
 * the gestures and clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.core.view.isVisible
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import kotlin.jvm.functions.Function0

private class AnimateExpandAutoCutMusicStart(
    private val binding: ViewEditorOverlayBinding,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        binding.editorAutoCutMusicParentView.isVisible = true
        view.showActions(false)
        view.allowBoardGestures(false)
        view.enableClicksOnNavigationButtons(false)
    }
}
