/*
 * Stateless function object whose invoke does nothing and returns Unit.
 */
package com.fenriro.sdk.veui.ui.editor

internal object ShowDialogSecondNoOp : () -> Unit {
    override fun invoke() = Unit
}
