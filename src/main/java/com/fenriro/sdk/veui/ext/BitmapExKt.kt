/*
 * Draws blur masks and caps bitmap size: createBlurMaskBitmap allocates an alpha-only bitmap and
 * hands it to drawBlurMask, which wipes it and paints one opaque circle or square at the given
 * coordinates, while any other shape type leaves the bitmap transparent.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect.ShapeType
import kotlin.math.min

fun createBlurMaskBitmap(
    width: Int,
    height: Int,
    coordinates: ObjectEffectCoordinatesParams,
    type: ShapeType
): Bitmap {
    return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8).apply {
        drawBlurMask(coordinates, type)
    }
}

fun Bitmap.drawBlurMask(coordinates: ObjectEffectCoordinatesParams, type: ShapeType) {
    val paint = Paint().apply {
        color = Color.WHITE
    }
    val canvas = Canvas(this)

    // Clearing first lets a reused bitmap be redrawn without leftover shapes.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    if (type is ShapeType.Circle) {
        // The circle fits centered inside the box: a 100x60 box at (10,20) gives center (60,50)
        // and radius 30.
        val radius = minOf(coordinates.width, coordinates.height) / 2f
        canvas.drawCircle(
            coordinates.x + (coordinates.width / 2f),
            coordinates.y + (coordinates.height / 2f),
            radius,
            paint
        )
    } else if (type is ShapeType.Square) {
        // The square keeps the box's top-left corner and takes the shorter side as its length.
        val side = minOf(coordinates.width, coordinates.height)
        val (left, top) = coordinates.x to coordinates.y
        val (right, bottom) = left + side to side + top
        canvas.drawRect(RectF(left, top, right, bottom), paint)
    }
}

private const val MAX_BITMAP_SIZE = 4096

fun Bitmap.scaleToMaxSize(): Bitmap {
    if (width <= MAX_BITMAP_SIZE && height <= MAX_BITMAP_SIZE) {
        return this
    }

    // The smaller ratio keeps the aspect ratio within the limit, so 8192x2048 scales by 0.5 to
    // 4096x1024.
    val downScale = min(
        MAX_BITMAP_SIZE / width.toFloat(),
        MAX_BITMAP_SIZE / height.toFloat()
    )
    val matrix = Matrix().apply {
        postScale(downScale, downScale)
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
