package com.fenriro.sdk.core.ui.widget.blur

import android.graphics.Bitmap

/**
 * Gaussian blur of bitmaps.
 */
interface IBlur {

    /**
     * Prepares blurring of bitmaps shaped like [buffer] with [radius] in pixels (at most 25).
     * Returns false when the blur cannot run on this device.
     */
    fun prepare(buffer: Bitmap, radius: Float): Boolean

    /**
     * Blurs [input] into [output]; both have the shape given to [prepare].
     */
    fun blur(input: Bitmap, output: Bitmap)

    /**
     * Frees what [prepare] allocated; [prepare] must run again before the next [blur].
     */
    fun release()
}
