package com.fenriro.sdk.cameraui.data

/**
 * What a tap on the camera's timer button leads to, implemented by the camera screen.
 */
interface OnTimerButtonActionHandler {

    /**
     * The timer was switched to [entry].
     */
    fun onTimerEntrySelected(entry: TimerEntry)

    /**
     * The hands-free recording dialog is to open.
     */
    fun onOpenHandsFree()
}
