package com.fenriro.sdk.cameraui.ui

/**
 * Resets the deletable entry of the camera overlay view of the given CameraFragment.
 *
 * @param fragment The CameraFragment whose overlay view is reset.
 */
internal class ResetDeletableEntryAction(
    private val fragment: CameraFragment
) : Function0<Unit> {
    override fun invoke() {
        // The fragment's binding is read when invoked, not captured at construction.
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
