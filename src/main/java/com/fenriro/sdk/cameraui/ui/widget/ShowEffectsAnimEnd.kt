/*
 * Ignores its success flag and does nothing when invoked.
 */
package com.fenriro.sdk.cameraui.ui.widget

private object ShowEffectsAnimEnd : (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {}
}
