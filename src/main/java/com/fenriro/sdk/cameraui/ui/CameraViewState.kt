/*
 * Names the camera screen's modes as a sealed hierarchy, so a `when` over them can cover every
 * case. Each mode carries the overlay controls it shows. The two timer modes also carry the
 * TimerEntry of their countdown.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.data.TimerEntry

/**
 * What the camera screen is doing, with the overlay controls shown in it. The view model builds
 * the controls of each state (CameraViewModel.handleState); a state asked for without them
 * carries none.
 */
sealed class CameraViewState(open val overlayViewsStates: OverlayViewsStates) {

    /**
     * Each subclass overrides overlayViewsStates, so the data class's equals, copy and toString
     * include the controls. Two states of one kind are equal only when their controls match too.
     */
    data class Normal(
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    data class ToggleMasks(
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    data class ToggleColorEffects(
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    data class ApplyingBeauty(
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    data class RecordingVideo(
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    /**
     * Unlike RecordingVideo, this mode holds the chosen TimerEntry. Two states with different
     * entries are therefore unequal even when their controls match.
     */
    data class RecordingWithTimerVideo(
        val timerEntry: TimerEntry,
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    data class CapturingPhoto(
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)

    data class CapturingWithTimerPhoto(
        val timerEntry: TimerEntry,
        override val overlayViewsStates: OverlayViewsStates = OverlayViewsStates()
    ) : CameraViewState(overlayViewsStates)
}
