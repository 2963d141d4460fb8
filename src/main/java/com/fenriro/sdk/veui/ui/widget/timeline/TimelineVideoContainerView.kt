package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The row of video thumbnails under the effects of a timeline. The thumbnails lie along the time
 * axis of the timeline: [offsetPx] is where the video starts, [pxPerMs] how long it is drawn.
 */
class TimelineVideoContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Size of one thumbnail, how many of them fill the width of the view, and the zoom of the
     * timeline (more thumbnails per screen when zoomed in).
     */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val numImagesPerScreen: Int,
        val scale: Int
    )

    /** Asked for thumbnails once the view knows its size. */
    var onLoadThumbs: ((ThumbParams) -> Unit)? = null

    /** Width to height of one thumbnail. */
    var thumbAspect: () -> Float = { DEFAULT_THUMB_ASPECT }

    var offsetPx: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var pxPerMs: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var totalDurationMs: Long = 0
    private var thumbs: List<Bitmap> = emptyList()
    private val srcRect = Rect()
    private val dstRect = RectF()

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        totalDurationMs = meta.totalDurationMicroSec / 1000
        invalidate()
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        this.thumbs = thumbs
        invalidate()
    }

    fun setTotalDuration(durationMs: Long) {
        totalDurationMs = durationMs
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            val imageWidth = max(1, (h * thumbAspect()).roundToInt())
            onLoadThumbs?.invoke(ThumbParams(imageWidth, h, max(1, ceil(w.toDouble() / imageWidth).toInt()), 1))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (thumbs.isEmpty() || totalDurationMs <= 0 || pxPerMs <= 0f) return
        val videoWidth = totalDurationMs * pxPerMs
        val slotWidth = videoWidth / thumbs.size
        thumbs.forEachIndexed { index, bitmap ->
            val left = offsetPx + index * slotWidth
            if (bitmap.isRecycled || left + slotWidth < 0 || left > width) return@forEachIndexed
            dstRect.set(left, 0f, left + slotWidth, height.toFloat())
            val slotAspect = dstRect.width() / dstRect.height()
            val cropWidth = minOf(bitmap.width, (bitmap.height * slotAspect).roundToInt())
            val cropLeft = (bitmap.width - cropWidth) / 2
            srcRect.set(cropLeft, 0, cropLeft + cropWidth, bitmap.height)
            canvas.drawBitmap(bitmap, srcRect, dstRect, null)
        }
    }

    private companion object {
        const val DEFAULT_THUMB_ASPECT = 1.25f
    }
}
