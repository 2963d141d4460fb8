package com.fenriro.sdk.core.ext

import android.util.Size

/**
 * Scales current size to fit into container size.
 * Formula - c_s / t_s = c_r / t_r <=> c_r = (c_s / t_s) * t_r
 * Where:
 *      c_s - current container size
 *      t_s - current target size would like to scale
 *      c_r - calculated result size for scaling target
 *      t_r - target size would like to scale
 * @param containerSize used as value to scale size
 * @return size scaled to fit into [containerSize] frame
 */
fun Size.calculateFitSize(containerSize: Size): Size {
    // A zero side would divide by zero below, so the result is 0x0.
    if (containerSize.width == 0 || containerSize.height == 0 || width == 0 || height == 0) {
        return Size(0, 0)
    }

    // Target is first scaled to the container width, then shrunk by height if too tall; 200x100
    // into 100x100 gives 100x50.
    val (fw: Number, fh: Float) = if (width >= containerSize.width) {
        containerSize.run {
            // calculate scale factor for sizes
            val scaleFactor = (this@calculateFitSize.width / containerSize.width.toFloat())
            // calculating height to scale with current scale factor
            (this@calculateFitSize.height / scaleFactor).let { calculatedHeight ->
                // check whether calculated height is less than container height, scaled vertically or horizontally
                if (calculatedHeight < containerSize.height) {
                    containerSize.width to calculatedHeight
                } else {
                    // calculate scale factor for sizes
                    val h = calculatedHeight / containerSize.height
                    (containerSize.width / h) to (calculatedHeight / h)
                }
            }
        }
    } else {
        // Smaller targets are scaled up: 50x100 into 100x100 gives scale 2 and height 200, then h
        // 2 yields 50x100.
        containerSize.run {
            // calculate scale factor for sizes
            val scaleFactor = (containerSize.width / this@calculateFitSize.width.toFloat())
            // calculating height to scale with current scale factor
            (scaleFactor * this@calculateFitSize.height).let { calculatedHeight ->
                // check whether calculated height is less than container height, scaled vertically or horizontally
                if (calculatedHeight < containerSize.height) {
                    containerSize.width to calculatedHeight
                } else {
                    // calculate scale factor for sizes
                    val h = (calculatedHeight / containerSize.height)
                    (containerSize.width / h) to (calculatedHeight / h)
                }
            }
        }

    }
    // toInt truncates, so a side can come out one pixel short.
    return Size(fw.toInt(), fh.toInt())
}
