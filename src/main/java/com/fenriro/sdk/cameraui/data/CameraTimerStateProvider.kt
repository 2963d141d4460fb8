/*
 * Lists the timer choices. The first entry is the default initial state, and an empty list means
 * the timer is not supported.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerStateProvider {
    val timerStates: List<TimerEntry>
    /**
     * first() throws on an empty list, so check supportsTimer before calling this.
     */
    fun getInitialState(timerButton: TitledImageView): TimerEntry = timerStates.first()
    val supportsTimer: Boolean
        get() = timerStates.isNotEmpty()
}

fun TimerEntry.isEnabled(): Boolean = durationMs != 0L
