package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Each tap on the timer button moves to the next timer entry, after the last back to the first.
 * An entry not in the list moves to the first one.
 */
class DefaultTimerActionProvider(
    private val timerStateProvider: CameraTimerStateProvider
) : CameraTimerActionProvider {

    override fun handleAction(handler: OnTimerButtonActionHandler, entry: TimerEntry, button: TitledImageView) {
        val states = timerStateProvider.timerStates
        if (states.isEmpty()) return
        val next = states[(states.indexOf(entry) + 1) % states.size]
        handler.onTimerEntrySelected(next)
    }
}
