/*
 * Callback that calls updateDraft with false whenever it is invoked.
 */
package com.fenriro.sdk.veui.ui.editor

internal class UpdateDraftFalseAction(
    private val updateDraft: (updateDraft: Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        updateDraft(false)
    }
}
