/*
 * Accepts a success flag and does nothing with it when invoked.
 */
package com.fenriro.sdk.cameraui.ui.widget

internal object HideEffectsAnimEnd : Function1<Boolean, Unit> {
    override operator fun invoke(success: Boolean) {}
}
