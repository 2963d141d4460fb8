/*
 * Draws a rounded horizontal bar that maps the range from minDurationMs to maxDurationMs onto the
 * view width. It shades the part up to recordedDurationMs, draws tick lines every linesIntervalMs
 * and shows a draggable vertical cursor. A touch moves the cursor in pixels, clamped between the
 * recorded position and the right edge, and each move reports the matching duration, rounded down
 * to 100 ms, through ActionCallback. Styling comes from XML attributes read once in init, and the
 * rounded outline is rebuilt on each size change and shared by both background fills. After the
 * first layout the cursor starts at the right edge, which is the maximum duration.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.fenriro.sdk.cameraui.R
import kotlin.math.min

class VideoDurationTimeline @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attr, defStyleAttr) {

    /**
     * Gets the requested duration in milliseconds when layout first places the cursor, on each
     * touch move and once more when the finger lifts.
     */
    interface ActionCallback {
        fun onRequestedDurationChanged(duration: Long)
    }

    var onActionCallback: ActionCallback? = null

    private val defaultBackgroundPaint = Paint()
    private val recordedBackgroundPaint = Paint()
    private val cursorPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val defaultLinesPaint = Paint().apply {
        isAntiAlias = true
    }
    private val recordedLinesPaint = Paint().apply {
        isAntiAlias = true
    }
    private val cornersPath = Path()

    private val lineWidth: Float

    private val linesHeightPercent: Float

    private val linesIntervalMs: Long

    private val cornerRadius: Float

    private val disabledAlpha: Float

    /**
     * Cursor x in pixels from the left edge, kept by touch handling between the recorded position
     * and width.
     */
    private var currentCursorPosition: Float = 0f

    /**
     * Drawn at x = 0. Each of the three range setters redraws at once but leaves the cursor pixel
     * position where it is.
     */
    var minDurationMs: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    var maxDurationMs: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    var recordedDurationMs: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Worked out from the pixel cursor on every read, so it follows later width or range changes.
     */
    val requestedDurationMs: Long
        get() = positionToDurationMs(currentCursorPosition)

    init {
        // Both branches place the cursor at the right edge. Without a size yet, a one-shot layout
        // listener does this after the first layout and then removes itself, so later layouts
        // don't reset a position the user chose.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            currentCursorPosition = width.toFloat()
            notifyPositionChanged()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    currentCursorPosition = width.toFloat()
                    notifyPositionChanged()
                }
            })
        }

        val typedArrayAttr = context.obtainStyledAttributes(attr, R.styleable.VideoDurationTimeline)
        defaultBackgroundPaint.color = typedArrayAttr.getColor(
            R.styleable.VideoDurationTimeline_video_duration_timeline_default_background_color,
            ContextCompat.getColor(context, R.color.black50)
        )
        recordedBackgroundPaint.color = typedArrayAttr.getColor(
            R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_background_color,
            ContextCompat.getColor(context, R.color.white90)
        )
        lineWidth = typedArrayAttr.getDimension(
            R.styleable.VideoDurationTimeline_video_duration_timeline_lines_width,
            resources.getDimension(R.dimen.video_duration_timeline_line_width)
        )
        linesHeightPercent = typedArrayAttr.getFloat(
            R.styleable.VideoDurationTimeline_video_duration_timeline_lines_height_percent,
            DEFAULT_LINES_HEIGHT_PERCENT
        )
        // drawLines divides the range by this value as a Long, so a zero interval throws.
        linesIntervalMs = typedArrayAttr.getInt(
            R.styleable.VideoDurationTimeline_video_duration_timeline_lines_interval_ms,
            1000
        ).toLong()
        defaultLinesPaint.color = typedArrayAttr.getColor(
            R.styleable.VideoDurationTimeline_video_duration_timeline_default_lines_color,
            ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.neutralLight)
        )
        recordedLinesPaint.color = typedArrayAttr.getColor(
            R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_lines_color,
            ContextCompat.getColor(context, R.color.white50)
        )

        val cursorWidth = typedArrayAttr.getDimension(
            R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_width,
            resources.getDimension(R.dimen.video_duration_timeline_pointer_width)
        )
        val cursorColor = typedArrayAttr.getColor(
            R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_color,
            ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.white)
        )
        cursorPaint.strokeWidth = cursorWidth
        cursorPaint.color = cursorColor

        cornerRadius = typedArrayAttr.getDimension(
            R.styleable.VideoDurationTimeline_video_duration_timeline_corner_radius,
            resources.getDimension(R.dimen.video_duration_timeline_corner_radius)
        )

        disabledAlpha = typedArrayAttr.getFloat(
            R.styleable.VideoDurationTimeline_video_duration_timeline_disabled_alpha,
            0.5f
        )

        typedArrayAttr.recycle()
    }

    /**
     * Example: with width 1000, min 3000 and max 15000, position 333 gives 333 * 12000 / 1000 =
     * 3996, plus 3000 is 6996, which is stored as 6900.
     */
    private fun positionToDurationMs(position: Float): Long {
        val rawDuration = (position * (maxDurationMs - minDurationMs) / width).toLong() + minDurationMs
        // Reduce the accuracy to 100 ms steps
        return (rawDuration / 100) * 100
    }

    /**
     * Takes an offset from minDurationMs, not an absolute duration, so callers subtract the
     * minimum first. Example: with width 1000 and range 3000 to 15000, a recorded 9000 is passed
     * as 6000 and gives 6000 * 1000 / 12000 = 500 px. A zero maximum gives 0.
     */
    fun durationToPosition(durationMs: Long): Float = if (maxDurationMs == 0L) {
        0f
    } else {
        durationMs * (width.toFloat() / (maxDurationMs - minDurationMs))
    }

    override fun onDraw(canvas: Canvas) {
        // A recorded duration below the minimum is clamped to offset 0, so nothing is shaded.
        val recordedTeamPosition = durationToPosition((recordedDurationMs - minDurationMs).coerceAtLeast(0))

        // The default background is painted after the recorded fill and over the whole outline,
        // and then the lines and the cursor go on top.
        drawRecordedBackground(canvas, recordedTeamPosition)
        drawDefaultBackground(canvas)
        drawLines(canvas, recordedTeamPosition)
        drawCursor(canvas, currentCursorPosition)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Both background fills clip to this outline, so it has to match the current size before
        // the next draw.
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius, cornerRadius,
            Path.Direction.CW
        )
    }

    // Intercept event if timeline contained into ScrollView among all.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled timeline still consumes events, so the cursor stays put and the touch goes no
        // further.
        if (!isEnabled) {
            return true
        }

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking over the drag after it starts.
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                currentCursorPosition = event.x
                // This is the lower clamp, so the cursor can't move left of what is already
                // recorded. With the numbers above, a touch at x = 200 is pushed to 500 and
                // reports 9000 ms, and a touch past the right edge becomes width.
                val recordedPosition = if (recordedDurationMs == 0L) {
                    0f
                } else {
                    durationToPosition((recordedDurationMs - minDurationMs).coerceAtLeast(0))
                }
                currentCursorPosition = currentCursorPosition.coerceAtLeast(recordedPosition)
                        .coerceAtMost(width.toFloat())

                notifyPositionChanged()
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // Repeats the last value when the finger lifts, so listeners get a final duration
                // for the gesture.
                notifyPositionChanged()
                invalidate()
            }
            else -> {
                invalidate()
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    private fun drawLines(canvas: Canvas, recordedPosition: Float) {
        val pointerWidth = cursorPaint.strokeWidth
        // Counts one line per interval, including both ends. Example: range 3000 to 15000 at 1000
        // ms gives 13 positions. The width left after 13 line widths is split over 12 gaps, and
        // the loop draws only the 11 inner lines.
        val linesCount = ((maxDurationMs - minDurationMs) / linesIntervalMs).toInt() + 1
        val totalLinesWidth = canvas.width - linesCount * lineWidth
        val linesInterval = totalLinesWidth / (linesCount - 1)
        // Lines are centred vertically and take linesHeightPercent of the height, which defaults
        // to 0.2.
        val linesHeight = canvas.height * linesHeightPercent
        val top = (canvas.height - linesHeight) / 2
        val bottom = top + linesHeight

        for (i in 1 until (linesCount - 1)) {
            // Each line is shifted right by the cursor stroke width. A line counts as recorded
            // only when its right edge is at or before the recorded position.
            val offset = i * linesInterval + i * lineWidth + pointerWidth
            canvas.drawRect(offset, top, offset + lineWidth, bottom,
                if (offset + lineWidth <= recordedPosition) recordedLinesPaint else defaultLinesPaint)
        }
    }

    private fun drawDefaultBackground(canvas: Canvas) {
        canvas.drawPath(cornersPath, defaultBackgroundPaint)
    }

    private fun drawCursor(canvas: Canvas, currentCursorPosition: Float) {
        val pointerWidth = cursorPaint.strokeWidth
        // The half-stroke insets keep the round caps inside the view. Example: a stroke of 6 on
        // width 1000 with the cursor at 1000 gives min(1003, 994) = 994.
        val halfPointerWidth = pointerWidth / 2
        // Do not draw outside canvas
        val cursorPos = min(currentCursorPosition + halfPointerWidth, canvas.width - pointerWidth)
        canvas.drawLine(
            cursorPos, halfPointerWidth, cursorPos, canvas.height - halfPointerWidth, cursorPaint
        )
    }

    private fun drawRecordedBackground(canvas: Canvas, recordedPosition: Float) {
        // Intersecting this rectangle with the rounded outline keeps the rounded corners at its
        // left end.
        val recordedBackgroundPath = Path().apply {
            addRect(
                0f,
                0f,
                recordedPosition,
                canvas.height.toFloat(),
                Path.Direction.CW
            )
        }

        val path = Path()
        path.addPath(cornersPath)
        // With two path arguments, op stores the intersection in path, replacing the outline
        // copied in just before.
        path.op(
            recordedBackgroundPath,
            cornersPath,
            Path.Op.INTERSECT
        )
        canvas.drawPath(path, recordedBackgroundPaint)
    }

    private fun notifyPositionChanged() {
        onActionCallback?.onRequestedDurationChanged(requestedDurationMs)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Dims the whole view rather than each paint. disabledAlpha defaults to 0.5.
        alpha = if (enabled) 1f else disabledAlpha
    }

    companion object {
        private const val DEFAULT_LINES_HEIGHT_PERCENT = 0.2f
    }
}
