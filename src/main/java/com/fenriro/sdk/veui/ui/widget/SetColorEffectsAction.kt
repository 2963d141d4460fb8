/*
 * A no-argument callback that scrolls the color effects to the checked entry, then enables LUT
 * progress only when the checked effect has a non-empty arEffect uri.
 */
package com.fenriro.sdk.veui.ui.widget

import kotlin.jvm.functions.Function0

private class SetColorEffectsAction(
    private val view: EditorOverlayView
) : Function0<Unit> {
    override fun invoke() {
        view.scrollColorEffectsToChecked(false)
        // A null checked effect, a null arEffect or a null uri all count as empty here, so LUT
        // progress is disabled.
        if (view.colorEffectsAdapter.checkedEffect?.arEffect?.uri.isNullOrEmpty()) {
            view.disableLutProgress()
        } else {
            view.enableLutProgress()
        }
    }
}
