package com.fenriro.sdk.core.effects

import android.graphics.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Corners of a placed rectangle (a sticker, text or blur area) in video pixels: x and y of the
 * top-left, top-right, bottom-left and bottom-right corner, the triangle-strip order the object
 * renderers draw with. Starts as an empty rectangle at the origin.
 */
class RectParams : RenderParamsProvider {

    override val renderParams: FloatBuffer = ByteBuffer.allocateDirect(CORNER_FLOATS * Float.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    /**
     * Places the rectangle at [x], [y] with [width] and [height], scaled by [scale] and rotated by
     * [rotation] degrees clockwise, both about its centre. [matrix] is scratch space and is reset.
     */
    fun setCoordinates(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        scale: Float,
        rotation: Float,
        matrix: Matrix
    ) {
        val centerX = x + width / 2f
        val centerY = y + height / 2f
        val corners = floatArrayOf(
            x, y,
            x + width, y,
            x, y + height,
            x + width, y + height,
        )
        matrix.reset()
        matrix.postScale(scale, scale, centerX, centerY)
        matrix.postRotate(rotation, centerX, centerY)
        matrix.mapPoints(corners)
        set(corners[0], corners[1], corners[2], corners[3], corners[4], corners[5], corners[6], corners[7])
    }

    /**
     * Sets the four corners directly, in the order described above.
     */
    fun set(
        topLeftX: Float, topLeftY: Float,
        topRightX: Float, topRightY: Float,
        bottomLeftX: Float, bottomLeftY: Float,
        bottomRightX: Float, bottomRightY: Float
    ) {
        renderParams.clear()
        renderParams.put(topLeftX).put(topLeftY)
        renderParams.put(topRightX).put(topRightY)
        renderParams.put(bottomLeftX).put(bottomLeftY)
        renderParams.put(bottomRightX).put(bottomRightY)
        renderParams.rewind()
    }

    private companion object {
        const val CORNER_FLOATS = 8
    }
}
