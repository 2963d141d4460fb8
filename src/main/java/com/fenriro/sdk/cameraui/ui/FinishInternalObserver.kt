package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event

/**
 * Observer of the one-time event that finishes the current camera session.
 *
 * When the event content has not been handled yet, it removes the observers of the clear session data,
 * clears the video recording timeline and, depending on the close parameter, either clears the music track,
 * cancels the LUT and the mask and navigates back, or updates the current session.
 *
 * @property fragment The CameraFragment that holds the camera view model.
 * @property close A boolean value indicating whether the screen should be closed after the event is handled.
 */
internal class FinishInternalObserver<T>(
    private val fragment: CameraFragment,
    private val close: Boolean
) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        // A null event, or content already taken by an earlier call, skips every step below, so
        // each event finishes the session at most once.
        event?.getContentIfNotHandled()?.let {
            fragment.cameraViewModel.clearSessionData.removeObservers(fragment.viewLifecycleOwner)
            fragment.cameraViewModel.videoRecordingTimeline.clear()
            if (close) {
                fragment.cameraViewModel.clearMusicTrack()
                fragment.cameraViewModel.cancelLut()
                fragment.cameraViewModel.cancelMask()
                // With no attached activity nothing navigates back, but the music track, LUT and
                // mask are already cleared by then.
                fragment.activity?.onBackPressed()
            } else {
                fragment.cameraViewModel.updateCurrentSession()
            }
        }
    }
}
