/*
 * A no-argument callback that makes parentView visible, hides the action views and blocks
 * navigation-button clicks. Unlike AnimateExpandAutoCutMusicStart, it leaves board gestures
 * unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import androidx.core.view.isVisible
import kotlin.jvm.functions.Function0

private class AnimateExpandAutoCutStateStart(
    private val parentView: View,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        parentView.isVisible = true
        view.showActions(false)
        view.enableClicksOnNavigationButtons(false)
    }
}
