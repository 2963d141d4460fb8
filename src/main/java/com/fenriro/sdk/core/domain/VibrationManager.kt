package com.fenriro.sdk.core.domain

/**
 * Gives haptic feedback.
 */
interface VibrationManager {

    /**
     * Vibrates for [duration] milliseconds.
     */
    fun vibrate(duration: Long)
}
