/*
 * Invoking it has no effect and just returns Unit.
 */
package com.fenriro.sdk.cameraui.ui.widget

internal object HideEffectsAnimStart : Function0<Unit> {
    override operator fun invoke() = Unit
}
