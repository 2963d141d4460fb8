package com.fenriro.sdk.cameraui.ui

/**
 * Deletes the last record of the given CameraFragment.
 *
 * @param fragment The CameraFragment whose last record is deleted.
 */
internal class DeleteLastRecordAction(
    private val fragment: CameraFragment
): Function0<Unit> {
    override fun invoke() {
        // This action holds no state of its own and delegates entirely to the fragment.
        fragment.deleteLastRecord()
    }
}
