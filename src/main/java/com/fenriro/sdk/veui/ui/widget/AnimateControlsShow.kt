/*
 * A no-argument callback that shows the editor options only when show is true; with show false it
 * does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import kotlin.jvm.functions.Function0

private class AnimateControlsShow(
    private val show: Boolean,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        if (show) {
            view.showEditorOptions(true)
        }
    }
}
