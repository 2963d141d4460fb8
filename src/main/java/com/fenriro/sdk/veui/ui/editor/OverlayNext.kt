package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft

/**
 * A callback for when processing proceeds to the next screen
 * @see EditorFragment.overlayViewCallback
 * @see EditorFragment.actionCallback
 */
internal class OverlayNext(private val fragment: EditorFragment) :
    (Boolean, Draft?) -> Unit {
    override fun invoke(isImage: Boolean, draft: Draft?) {
        // When actionCallback is null, the safe call skips it and proceeding does nothing.
        fragment.actionCallback?.onEditorNext(isImage, draft)
    }
}
