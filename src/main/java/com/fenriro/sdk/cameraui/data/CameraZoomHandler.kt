/*
 * Adds pinch scale deltas to a single shared zoom level, kept between 0 and 1000 and reported as
 * an integer. Calling reset() sets it back to 0.
 */
package com.fenriro.sdk.cameraui.data

import kotlin.math.max
import kotlin.math.min

object CameraZoomHandler {

    private const val ZOOM_MULTIPLY_FACTOR = 0.5f

    @Volatile
    private var recentZoom = 0.0f

    fun calculateZoom(scale: Float, onChanged: (Int) -> Unit) {
        if (scale != 0.0f) {
            // Example: starting from 10.0, a scale of 4.0 adds 2.0 and reports 12; a scale of -30
            // would give -5, which the clamp turns into 0.
            recentZoom += scale * ZOOM_MULTIPLY_FACTOR
            recentZoom = min(
                1000.0f,
                max(
                    recentZoom,
                    0.0f
                )
            ) // Ensure value is within the range [0, 1000]
            onChanged.invoke(recentZoom.toInt())
        }
    }

    fun reset() {
        recentZoom = 0.0f
    }
}
