package com.fenriro.sdk.cameraui.data

/**
 * One choice of the camera timer: the countdown before recording starts, 0 for none.
 */
data class TimerEntry(val durationMs: Long)
