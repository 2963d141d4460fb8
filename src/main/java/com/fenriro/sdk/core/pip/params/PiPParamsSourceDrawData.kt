package com.fenriro.sdk.core.pip.params

import android.graphics.Rect
import android.graphics.drawable.shapes.Shape

/**
 * Where a source is drawn in the output frame (in pixels) and, optionally, the shape that masks it
 * within that rectangle.
 */
class PiPParamsSourceDrawData(
    val rect: Rect,
    val shape: Shape?
) {
    val width: Int
        get() = rect.width()

    val height: Int
        get() = rect.height()
}
