package com.fenriro.sdk.veui.ui.editor

/**
 * An empty callback for the confirmation dialog
 * @see EditorFragment.showConfirmationDialogInternal
 */
internal object ShowConfirmationDialogEmpty2 : () -> Unit {
    /**
     * The same no-op as ShowConfirmationDialogEmpty1, kept as a separate object.
     */
    override fun invoke() {}
}
