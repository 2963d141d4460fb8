package com.fenriro.sdk.veui.ui.editor

/**
 * A callback resetting the overlay view once cancelling visual or time effects is confirmed
 * @see EditorFragment.overlayViewCallback
 */
internal class OverlayConfirmCancelReset(private val fragment: EditorFragment) : () -> Unit {
    override fun invoke() {
        // Reads fragment.binding when invoked, so the binding current at confirmation is reset.
        fragment.binding.editorOverlayView.reset()
    }
}
