/*
 * Takes no arguments, does nothing, and returns Unit when called.
 */
package com.fenriro.sdk.cameraui.ui.widget

private object ShowEffectsAnimStart : () -> Unit {
    override fun invoke() = Unit
}
