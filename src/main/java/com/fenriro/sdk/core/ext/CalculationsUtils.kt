package com.fenriro.sdk.core.ext

/**
 * Position arithmetic of the editing screens.
 */
object CalculationsUtils {

    /**
     * Turns a relative position (0 is the start, 1 the end) into a time in a media of
     * [durationMs], e.g. 0.25 of 8000 ms is 2000 ms. Positions outside 0..1 are clamped.
     */
    @JvmStatic
    fun correlatePosition(position: Float, durationMs: Long): Double =
        position.coerceIn(0F, 1F).toDouble() * durationMs
}
