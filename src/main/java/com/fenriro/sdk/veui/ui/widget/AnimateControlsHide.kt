/*
 * A no-argument callback that hides the editor options only when show is false; with show true it
 * does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import kotlin.jvm.functions.Function0

private class AnimateControlsHide(
    private val show: Boolean,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        if (!show) {
            view.showEditorOptions(false)
        }
    }
}
