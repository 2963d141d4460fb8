package com.fenriro.sdk.veui.ui.editor

/**
 * An empty callback for the confirmation dialog
 * @see EditorFragment.showConfirmationDialogInternal
 */
internal object ShowConfirmationDialogEmpty1 : () -> Unit {
    /**
     * Does nothing when invoked; one shared instance serves every caller.
     */
    override fun invoke() {}
}
