/*
 * Callback that calls noDraftAction with updateDraft set to false.
 */
package com.fenriro.sdk.veui.ui.editor

internal class NoDraftFalseAction(
    private val noDraftAction: (updateDraft: Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        noDraftAction(false)
    }
}
