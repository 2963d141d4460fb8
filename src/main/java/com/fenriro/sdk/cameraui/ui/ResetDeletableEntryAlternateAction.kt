package com.fenriro.sdk.cameraui.ui

/**
 * Resets the deletable entry of the camera overlay view of the given CameraFragment.
 *
 * @param fragment The CameraFragment whose overlay view is reset.
 */
internal class ResetDeletableEntryAlternateAction(
    private val fragment: CameraFragment
) : Function0<Unit> {
    override fun invoke() {
        // This has the same effect as ResetDeletableEntryAction, and the binding is also looked up
        // when invoked.
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
