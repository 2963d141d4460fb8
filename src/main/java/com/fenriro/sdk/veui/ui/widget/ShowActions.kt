/*
 * A no-argument callback that sets every view in actionViews to VISIBLE when show is true; with
 * show false it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import kotlin.jvm.functions.Function0

private class ShowActions(
    private val show: Boolean,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        if (show) {
            for (actionView in view.actionViews) {
                actionView.visibility = View.VISIBLE
            }
        }
    }
}
