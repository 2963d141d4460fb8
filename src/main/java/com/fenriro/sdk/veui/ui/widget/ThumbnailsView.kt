package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A row of video thumbnails over the whole width of the timeline. Once its size is known it asks
 * for the thumbnails it needs ([ThumbParams]); the thumbnails are then drawn side by side, each
 * cropped to its slot.
 */
class ThumbnailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Size of one thumbnail and how many of them fill the view. */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val numPerScreen: Int
    )

    /** Asked for thumbnails whenever the view gets a new size. */
    var onLoadThumbs: ((ThumbParams) -> Unit)? = null

    /** Width to height of one thumbnail. */
    var thumbAspect: () -> Float = { DEFAULT_THUMB_ASPECT }

    private var thumbs: List<Bitmap> = emptyList()
    private val srcRect = Rect()
    private val dstRect = RectF()

    fun setThumbs(thumbs: List<Bitmap>) {
        this.thumbs = thumbs
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            requestThumbs()
        }
    }

    fun requestThumbs() {
        if (width <= 0 || height <= 0) return
        val imageWidth = max(1, (height * thumbAspect()).roundToInt())
        val numPerScreen = max(1, ceil(width.toDouble() / imageWidth).toInt())
        onLoadThumbs?.invoke(ThumbParams(imageWidth, height, numPerScreen))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (thumbs.isEmpty()) return
        val slotWidth = width.toFloat() / thumbs.size
        thumbs.forEachIndexed { index, bitmap ->
            if (bitmap.isRecycled) return@forEachIndexed
            dstRect.set(index * slotWidth, 0f, (index + 1) * slotWidth, height.toFloat())
            cropToSlot(bitmap, dstRect.width() / dstRect.height())
            canvas.drawBitmap(bitmap, srcRect, dstRect, null)
        }
    }

    /** The centred part of [bitmap] with the slot's aspect [slotAspect]. */
    private fun cropToSlot(bitmap: Bitmap, slotAspect: Float) {
        val bitmapAspect = bitmap.width.toFloat() / bitmap.height
        if (bitmapAspect > slotAspect) {
            val cropWidth = (bitmap.height * slotAspect).roundToInt()
            val left = (bitmap.width - cropWidth) / 2
            srcRect.set(left, 0, left + cropWidth, bitmap.height)
        } else {
            val cropHeight = (bitmap.width / slotAspect).roundToInt()
            val top = (bitmap.height - cropHeight) / 2
            srcRect.set(0, top, bitmap.width, top + cropHeight)
        }
    }

    private companion object {
        const val DEFAULT_THUMB_ASPECT = 1.25f
    }
}
