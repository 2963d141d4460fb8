/*
 * Contract for the view that plays the timer animation for a TimerEntry and reports through an
 * optional AnimatorCallback.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.ui.AnimatorCallback

interface CameraTimerAnimationProvider : ViewProvider {

    fun animate(entry: TimerEntry)
    fun cancel()
    fun pause()

    fun setCallback(cb: AnimatorCallback?)
    fun isInProgress(): Boolean
}
