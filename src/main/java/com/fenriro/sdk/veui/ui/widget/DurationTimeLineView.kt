/*
 * Draws a horizontal bar split into segments whose widths are proportional to their durations
 * against maxDurationMs, separated by fixed-width dividers. setDurationList loads durations with
 * nothing checked, and setMaxDuration sets the scale. update changes one segment's duration and
 * marks it checked, coloring it with the limit color when limitExceeded is true and the fit color
 * otherwise. Other segments use the stable color; colors, divider width and corner radius come
 * from layout attributes.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.fenriro.sdk.veui.R

class DurationTimeLineView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private val durationList = mutableListOf<Long>()
    private var maxDurationMs = 0L
    private var limitExceeded = false
    /**
     * Index of the segment drawn with changeableItemPaint; -1 matches no segment.
     */
    private var checkedPosition = 1

    private val stableItemPaint = Paint()
    private val changeableItemPaint = Paint()
    private val splitFragmentPaint = Paint()
    private val backgroundColor: Int
    private val dividerColor: Int
    private val stableColor: Int
    private val fitColor: Int
    private val limitColor: Int
    private val cornersPath = Path()
    private val cornerRadius: Float
    private val dividerWidth: Int

    init {

        val typedArray = context.obtainStyledAttributes(attr, R.styleable.DurationTimeLineView)
        backgroundColor = typedArray.getColor(
            R.styleable.DurationTimeLineView_timeline_duration_background_color,
            0
        )
        dividerColor = typedArray.getColor(
            R.styleable.DurationTimeLineView_timeline_duration_divider_color,
            Color.BLACK
        )
        stableColor = typedArray.getColor(
            R.styleable.DurationTimeLineView_timeline_duration_stable_color,
            Color.BLACK
        )
        fitColor = typedArray.getColor(
            R.styleable.DurationTimeLineView_timeline_duration_fit_color,
            0
        )
        limitColor = typedArray.getColor(
            R.styleable.DurationTimeLineView_timeline_duration_limit_color,
            0
        )
        dividerWidth = typedArray.getDimensionPixelSize(
            R.styleable.DurationTimeLineView_timeline_duration_divider_width,
            0
        )
        cornerRadius =
            typedArray.getDimension(R.styleable.DurationTimeLineView_timeline_duration_corner_radius, 0f)
        setBackgroundColor(backgroundColor)
        typedArray.recycle()

        setBackgroundColor(backgroundColor)
        splitFragmentPaint.color = dividerColor
        stableItemPaint.color = stableColor
    }

    private fun drawFullHeightRect(
        canvas: Canvas,
        left: Float,
        right: Float,
        paint: Paint,
        corner: Float
    ) {
        canvas.drawRoundRect(
            left,
            0f,
            right,
            canvas.height.toFloat(),
            corner,
            corner,
            paint
        )
    }

    private fun setCheckedPosition(position: Int) {
        checkedPosition = position
        invalidate()
    }

    /**
     * Each segment is drawn from x 0, then the canvas is translated past it and its divider, so
     * the next segment starts at 0 again in the shifted coordinates.
     */
    override fun onDraw(canvas: Canvas) {
        // Divider space is reserved for every segment, or for one fewer when the limit is
        // exceeded. For example, 3 segments with 4 px dividers in a 300 px view leave 288 px; with
        // maxDurationMs 1000 that is 0.288 px per ms, so a 500 ms segment is 144 px wide.
        val dividerCount = if (limitExceeded) durationList.size - 1 else durationList.size
        val fullDurationWidth = width - dividerWidth * dividerCount
        val widthPerMs = fullDurationWidth.toFloat() / maxDurationMs

        durationList.forEachIndexed { index, timePeriod ->
            val rightPos = timePeriod * widthPerMs
            val currentPaint =
                if (index == checkedPosition) changeableItemPaint else stableItemPaint
            val nextDividerRight = rightPos + dividerWidth
            drawFullHeightRect(canvas, 0f, rightPos, currentPaint, cornerRadius)

            drawFullHeightRect(canvas, rightPos, nextDividerRight, splitFragmentPaint, 0f)
            canvas.translate(nextDividerRight, 0f)
        }
        canvas.clipPath(cornersPath)
    }

    /**
     * Rebuilds the rounded outline so it always matches the current view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(
                0f,
                0f,
                width.toFloat(),
                height.toFloat()
            ),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    /**
     * Positions past the last index throw IllegalArgumentException; a negative position passes
     * this check and the list assignment throws instead.
     */
    fun update(
        position: Int,
        newDurationMs: Long,
        limitExceeded: Boolean
    ) {
        if (position > durationList.lastIndex) {
            throw IllegalArgumentException("Item not exist")
        }
        setCheckedPosition(position)
        this.limitExceeded = limitExceeded

        // The color is chosen before invalidate so the redraw shows the checked segment in the
        // limit or fit color.
        changeableItemPaint.color = if (limitExceeded) limitColor else fitColor
        durationList[position] = newDurationMs
        invalidate()
    }

    fun setMaxDuration(durationMs: Long) {
        maxDurationMs = durationMs
        invalidate()
    }

    /**
     * The durations are copied into the view's own list, so later changes to the caller's list do
     * not affect the view.
     */
    fun setDurationList(durationList: List<Long>) {
        this.durationList.clear()
        this.durationList.addAll(durationList)
        // -1: no item is checked
        setCheckedPosition(-1)
        invalidate()
    }
}
