/*
 * A strip of thumbnails with a pointer at positionMs of durationMs. onSizeChanged reports how many
 * thumbnails of the thumb height fit the width, and setThumbs supplies the bitmaps, which onDraw
 * spreads evenly and crops at the centre. Touches map x to a position, move the pointer and report
 * it through onPositionChanged. durationMs should be set before positionMs, because only
 * positionMs is clamped and only when it is set.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Thumbnails of the whole video in a row with a pointer over the picked frame; dragging the pointer
 * picks the cover frame. The view says how many thumbnails fit it once it knows its size.
 */
class ThumbnailPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Told how many thumbnails fill the view. */
    var onThumbsCountCalculated: ((Int) -> Unit)? = null

    /** Told the picked position of the video, in milliseconds. */
    var onPositionChanged: ((Long) -> Unit)? = null

    /**
     * Changing the duration does not clamp the current position again.
     */
    var durationMs: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    var positionMs: Long = 0
        set(value) {
            // With a duration of 10000, 12000 becomes 10000 and -5 becomes 0; max(0, …) keeps the
            // range valid when the duration is negative.
            field = value.coerceIn(0, max(0, durationMs))
            invalidate()
        }

    private var thumbs: List<Bitmap> = emptyList()
    private val imageHeight: Int
    private val pointer: Drawable?
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = POINTER_STROKE_PX
    }
    private val srcRect = Rect()
    private val dstRect = RectF()

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ThumbnailPickerView)
        // 0 means no cap, so the thumbnails take the full view height.
        imageHeight = attributes.getDimensionPixelSize(R.styleable.ThumbnailPickerView_thumbnail_picker_image_height, 0)
        pointer = attributes.getResourceId(R.styleable.ThumbnailPickerView_thumbnail_picker_pointer, 0)
            .takeIf { it != 0 }
            ?.let { ContextCompat.getDrawable(context, it) }
        attributes.recycle()
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        this.thumbs = thumbs
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a change of width reports a count: w 1000 with a thumb height of 120 gives 8.33,
        // rounded to 8, and never less than 1.
        if (w > 0 && h > 0 && w != oldw) {
            val thumbHeight = thumbHeight()
            onThumbsCountCalculated?.invoke(max(1, (w.toFloat() / thumbHeight).roundToInt()))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Thumbnails are centred vertically when they are shorter than the view.
        val top = (height - thumbHeight()) / 2f
        if (thumbs.isNotEmpty()) {
            // The slots follow the number of bitmaps given, not the count reported earlier.
            val slotWidth = width.toFloat() / thumbs.size
            thumbs.forEachIndexed { index, bitmap ->
                if (bitmap.isRecycled) return@forEachIndexed
                dstRect.set(index * slotWidth, top, (index + 1) * slotWidth, top + thumbHeight())
                val slotAspect = dstRect.width() / dstRect.height()
                // The crop is centred and takes width only: a 200×100 bitmap in a 125×120 slot
                // (aspect about 1.04) crops to 104 wide from left 48. A bitmap narrower than the
                // slot keeps its full width and is stretched.
                val cropWidth = minOf(bitmap.width, (bitmap.height * slotAspect).roundToInt())
                val left = (bitmap.width - cropWidth) / 2
                srcRect.set(left, 0, left + cropWidth, bitmap.height)
                canvas.drawBitmap(bitmap, srcRect, dstRect, null)
            }
        }
        // The pointer is as wide as the thumb height and sweeps from 0 to width minus its width:
        // width 1000, pointer 120, position 5000 of 10000 gives left 440.
        val pointerWidth = thumbHeight().toFloat()
        val pointerLeft = if (durationMs > 0) {
            (width - pointerWidth) * positionMs / durationMs
        } else 0f
        val drawable = pointer
        if (drawable != null) {
            // The drawable spans the full view height, not only the thumbnail band.
            drawable.setBounds(pointerLeft.roundToInt(), 0, (pointerLeft + pointerWidth).roundToInt(), height)
            drawable.draw(canvas)
        } else {
            canvas.drawRect(pointerLeft, 0f, pointerLeft + pointerWidth, height.toFloat(), pointerPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a duration or width nothing is consumed, which also avoids dividing by zero
        // below.
        if (durationMs <= 0 || width <= 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // x is clamped to the view: width 1000, x 250 and duration 8000 give 2000 ms. The
                // position is reported on every down, move and up, even when it has not changed.
                val fraction = (event.x / width).coerceIn(0f, 1f)
                positionMs = (durationMs * fraction).roundToLong()
                onPositionChanged?.invoke(positionMs)
            }
        }
        return true
    }

    /**
     * The image height attribute can only lower the thumb height, never raise it above the view.
     */
    private fun thumbHeight(): Int = if (imageHeight > 0) minOf(imageHeight, height) else height

    private companion object {
        const val POINTER_STROKE_PX = 4f
    }
}
