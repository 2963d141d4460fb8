package com.fenriro.sdk.veui.ui.widget

/**
 * Why the editor shows its wait dialog.
 */
enum class EditorWaitDialogState {
    LOADING,
    SAVING
}
