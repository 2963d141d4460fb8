/*
 * Defines how the timer button reacts to a TimerEntry. The top-level function with the same name
 * returns a DefaultTimerActionProvider built on the given state provider, so callers can create
 * one as if it were a class.
 */
package com.fenriro.sdk.cameraui.data

import android.os.Bundle
import com.fenriro.sdk.cameraui.domain.DefaultTimerActionProvider
import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerActionProvider {

    /**
     * Provide timer button behavior
     */
    fun handleAction(handler: OnTimerButtonActionHandler, entry: TimerEntry, button: TitledImageView)
    fun getArguments(): Bundle? = null
}

fun CameraTimerActionProvider(timerStateProvider: CameraTimerStateProvider): CameraTimerActionProvider {
    return DefaultTimerActionProvider(timerStateProvider)
}
