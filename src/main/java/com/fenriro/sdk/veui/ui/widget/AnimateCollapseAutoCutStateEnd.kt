/*
 * A no-argument callback that makes parentView invisible without freeing its layout space and
 * re-enables navigation-button clicks; board gestures are left unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import androidx.core.view.isInvisible
import kotlin.jvm.functions.Function0

private class AnimateCollapseAutoCutStateEnd(
    private val parentView: View,
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        parentView.isInvisible = true
        view.enableClicksOnNavigationButtons(true)
    }
}
