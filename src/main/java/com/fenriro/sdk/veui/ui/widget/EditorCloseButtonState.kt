package com.fenriro.sdk.veui.ui.widget

/**
 * What the close button of the editor leads to: [NORMAL] leaves the editor, [DRAFTS] (a draft is
 * edited) also offers adjusting the clips.
 */
enum class EditorCloseButtonState {
    NORMAL,
    DRAFTS
}
