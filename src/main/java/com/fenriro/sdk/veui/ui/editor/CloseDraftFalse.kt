/*
 * Wraps a Boolean closeDraft callback as a no-argument callback that passes false.
 */
package com.fenriro.sdk.veui.ui.editor

internal class CloseDraftFalse(private val closeDraft: (Boolean) -> Unit) : (() -> Unit) {
    override fun invoke() {
        closeDraft.invoke(false)
    }
}
