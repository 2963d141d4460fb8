package com.fenriro.sdk.ve.effects.watermark

import android.graphics.RectF

/**
 * Where the watermark goes in the frame.
 */
sealed class WatermarkAlignment {

    /**
     * The watermark's rectangle in a frame of [frameWidth] x [frameHeight] pixels, for a
     * watermark of [width] x [height] pixels; y grows downwards.
     */
    abstract fun place(width: Float, height: Float, frameWidth: Int, frameHeight: Int): RectF

    /**
     * In the bottom right corner, [offsetHorizontal] pixels from the right edge and
     * [offsetVertical] pixels from the bottom edge.
     */
    data class BottomRight(
        val offsetHorizontal: Float = 0f,
        val offsetVertical: Float = 0f
    ) : WatermarkAlignment() {

        override fun place(width: Float, height: Float, frameWidth: Int, frameHeight: Int): RectF {
            val right = frameWidth - offsetHorizontal
            val bottom = frameHeight - offsetVertical
            return RectF(right - width, bottom - height, right, bottom)
        }
    }
}
