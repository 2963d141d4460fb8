package com.fenriro.sdk.ve.slideshow

import android.graphics.RectF
import android.util.Size

/** Places a picture of [imageSize] in a frame of [frameSize]: the rect it is drawn into. */
interface Scaler {
    fun scale(imageSize: Size, frameSize: Size): RectF
}

/** Centres the picture scaled by [scale]. */
internal fun centered(imageSize: Size, frameSize: Size, scale: Float): RectF {
    val width = imageSize.width * scale
    val height = imageSize.height * scale
    val left = (frameSize.width - width) / 2f
    val top = (frameSize.height - height) / 2f
    return RectF(left, top, left + width, top + height)
}

internal fun insideScale(imageSize: Size, frameSize: Size): Float =
    minOf(frameSize.width.toFloat() / imageSize.width, frameSize.height.toFloat() / imageSize.height)

internal fun outsideScale(imageSize: Size, frameSize: Size): Float =
    maxOf(frameSize.width.toFloat() / imageSize.width, frameSize.height.toFloat() / imageSize.height)
