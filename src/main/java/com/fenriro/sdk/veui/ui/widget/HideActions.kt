/*
 * A no-argument callback that sets every view in actionViews to INVISIBLE when show is false, so
 * they keep their layout space; with show true it does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import kotlin.jvm.functions.Function0

private class HideActions(
    private val show: Boolean,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        if (!show) {
            for (actionView in view.actionViews) {
                actionView.visibility = View.INVISIBLE
            }
        }
    }
}
