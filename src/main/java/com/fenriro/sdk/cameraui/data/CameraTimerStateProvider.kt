package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerStateProvider {
    fun getTimerStates(): List<TimerEntry>
    /**
     * Throws NoSuchElementException on an empty list; check supportsTimer first.
     */
    fun getInitialState(timerButton: TitledImageView): TimerEntry = getTimerStates().first()
    val supportsTimer: Boolean
        get() = getTimerStates().isNotEmpty()
}

/**
 * A zero duration marks the timer as off.
 */
fun TimerEntry.isEnabled(): Boolean = durationMs != 0L
