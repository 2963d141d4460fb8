/*
 * Stateless function object whose invoke does nothing and returns Unit.
 */
package com.fenriro.sdk.veui.ui.editor

internal object ShowDialogFirstNoOp : () -> Unit {
    override fun invoke() = Unit
}
