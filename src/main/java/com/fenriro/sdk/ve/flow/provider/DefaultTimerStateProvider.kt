package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.TimerEntry

/**
 * Default implementation of provider of pre-recording timer states
 */
class DefaultTimerStateProvider : CameraTimerStateProvider {

    /**
     * Durations in milliseconds: 3, 5 and 10 seconds. 10000 equals MAX_TIMER_DURATION_MS in both
     * timer animation providers, so a longer entry would fail their require check.
     */
    override val timerStates: List<TimerEntry> = listOf(
        TimerEntry(3000L),
        TimerEntry(5000L),
        TimerEntry(10000L)
    )
}
