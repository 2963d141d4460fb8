/*
 * Draws a horizontal video trim strip with several parts: a row of thumbnails that scrolls by drag
 * or fling, two handles that bound a selected span, shading outside that span, a border between
 * the handles and a playback cursor line. onSizeChanged works out all pixel geometry from the view
 * size and asks the callback for thumbnails. setParams then maps a millisecond range onto the
 * scroll offset and the handle positions, and it must run after sizing because onSizeChanged
 * resets the handles and their limits. Touch input picks a drag mode on down, moves the matching
 * handle, cursor or scroll offset on each move, and returns to idle on up or cancel.
 * notifyRangeChanged turns each change back into milliseconds and reports it through
 * ActionCallback, while dispatchDraw paints everything from the shared pixel state and advances
 * any fling.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ext.milli2micro
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.ui.widget.timeline.OnGestureListenerWrapper
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class TrimmerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Receives the view's requests and results. onLoadThumbs is called after every size change
     * with the thumbnail geometry. onRangeChanged gets the trimmed range and the cursor position
     * in milliseconds, with isInProgress true while a drag or fling continues and false once it
     * ends.
     */
    interface ActionCallback {
        fun onLoadThumbs(thumbParams: ThumbParams)
        fun onRangeChanged(
            range: Range<Long>,
            position: Long,
            isInProgress: Boolean
        )
    }

    companion object {
        private const val DEFAULT_TRIMMER_ASPECT_RATIO = 0.8f
    }

    /**
     * Single-pixel bitmap, drawn when a thumbnail slot has neither its own bitmap nor a first
     * bitmap to fall back on.
     */
    private val stubBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    private val trimmerDefaultColor: Int
    private val trimmerWrongColor: Int
    private val pointerLineColor: Int
    private val defaultBorders: Int
    private val positionRectWidth: Int
    private val baseLine: Float
    private val imageHeight: Int
    private val playerLineHeight: Int
    private val blackLineHeight: Int
    private val rightPointer: Drawable
    private val leftPointer: Drawable

    private val pointerPaint = Paint().apply { color = Color.WHITE }
    private val paintBitmap = Paint(Paint.FILTER_BITMAP_FLAG)
    private val paintPlayerPointer = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.trim_view_player_pointer)
        strokeCap = Paint.Cap.ROUND
    }
    private val paintShadow = Paint().apply {
        style = Paint.Style.FILL
        color = Color.argb(180, 0, 0, 0)
    }
    private val paintPointerLineColor = Paint().apply {
        style = Paint.Style.FILL
        strokeWidth = resources.getDimension(R.dimen.trim_view_lines_stroke_width)
        color = Color.argb(255, 0, 0, 0)
    }
    private val borderLine: Drawable
    private val srcCropRect = Rect()
    private val dest = Rect()
    /**
     * Animates imagesPos during a fling; dispatchDraw polls it once per frame.
     */
    private val scroller = Scroller(context)
    /**
     * X of the previous touch event. The move handlers use the difference from it, and
     * onTouchEvent updates it after every event.
     */
    private var prevPosX: Float = 0f
    /**
     * Scroll offset of the thumbnail strip in pixels, kept within 0..imagePosMax by drags and
     * flings.
     */
    private var imagesPos: Int = 0
    private var imagePosMax: Int = 0
    /**
     * Strip length in pixels across all thumbnails, mapped linearly onto the whole video duration.
     */
    private var imageAreaRange: Int = 0
    private var posAreaRange: Int = 0
    private var playerRange: Int = 0
    /**
     * Smallest and largest allowed pixel distance between the two handles.
     */
    private var minPosDelta: Int = 0
    private var maxPosDelta: Int = 0
    private var durationMicroSec: Long = 0
    /**
     * Cursor x measured from playerAreaMin; drags keep it between the handles.
     */
    private var playerScreenCurrent: Int = 0
    private var imageWidth: Int = 0
    private var imagesCountPerScreen: Int = 0
    /**
     * Time spanned by the visible area width. Handle and cursor pixels are scaled against this
     * span, not against the full duration.
     */
    private var durationScreenScaleMicroSec: Long = 0
    private var images: List<Bitmap> = emptyList()

    private var trimmerParams: TrimmerParams? = null
    /**
     * Fraction of a full thumbnail width that the last thumbnail occupies.
     */
    private var lastImageReminderPart: Double = 0.0
    private var viewHeight: Int = 0
    private var viewWidth: Int = 0
    /**
     * Left edge of the centred thumbnail area, which also serves as the origin of handle and
     * cursor offsets.
     */
    var imageAreaStart: Int = 0
        private set
    private var imageAreaEnd: Int = 0
    var imageAreaWidth: Int = 0
        private set
    private var posAreaStart: Int = 0
    private var posAreaEnd: Int = 0
    private var playerAreaMin: Int = 0
    private var playerAreaMax: Int = 0

    var actionCallback: ActionCallback? = null

    /**
     * Current gesture state, one of the Mode constants; a new gesture starts only from Mode.STOP.
     */
    var mode = 0
        private set

    /**
     * Handle x positions measured from posAreaStart, kept within 0..posAreaRange.
     */
    private var positionLeft = 0
    private var positionRight = 0
    private val cornerRadius: Float
    private val shadowOffset: Int
    /**
     * Changing the rotation recomputes imageRect, which drawThumbnails uses to scale rotated
     * thumbnails so they fill their slots.
     */
    var thumbsRotation = Rotation.ROTATION_0
        set(value) {
            field = value
            updateImageRect(value)
            invalidate()
        }
    private val imageRect = RectF()
    private val cornersPath = Path()
    /**
     * Placeholder child, shown while thumbnails for a new source are missing and hidden once
     * setThumbs delivers them.
     */
    private var thumbAnimationView: View? = null

    /**
     * Only flings are handled here. The velocity is negated because a leftward swipe must increase
     * imagesPos, and the fling is bounded to 0..imagePosMax horizontally. The invalidate starts
     * the frame loop in which dispatchDraw steps the scroller.
     */
    private val detector: GestureDetector =
        GestureDetector(context, object : OnGestureListenerWrapper() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                scroller.fling(
                    imagesPos,
                    0,
                    -velocityX.roundToInt(),
                    0,
                    0,
                    imagePosMax,
                    0,
                    10
                )
                invalidate()
                return true
            }
        })

    init {
        // Each look value is read from XML attributes, with library resources as the fallback;
        // corner radius and shadow offset default to zero. The typed array is recycled after the
        // last read.
        context.obtainStyledAttributes(attr, R.styleable.TrimmerView).apply {
            trimmerDefaultColor = getColor(
                R.styleable.TrimmerView_trimmer_default_color,
                ContextCompat.getColor(context, R.color.greenNeon)
            )
            trimmerWrongColor = getColor(
                R.styleable.TrimmerView_trimmer_wrong_color,
                ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.warning)
            )
            pointerLineColor = getColor(
                R.styleable.TrimmerView_trimmer_pointer_center_line_color,
                ContextCompat.getColor(context, R.color.black)
            )
            defaultBorders = getDimensionPixelSize(
                R.styleable.TrimmerView_trimmer_borders_margin,
                context.resources.getDimensionPixelSize(R.dimen.trim_view_borders_margin)
            )
            positionRectWidth = getDimensionPixelSize(
                R.styleable.TrimmerView_trimmer_side_rect_width,
                context.resources.getDimensionPixelSize(R.dimen.trim_view_side_rect_width)
            )
            baseLine = getDimension(
                R.styleable.TrimmerView_trimmer_base_line,
                context.resources.getDimension(R.dimen.trim_view_base_line)
            )
            imageHeight = getDimensionPixelSize(
                R.styleable.TrimmerView_trimmer_thumb_height,
                context.resources.getDimensionPixelSize(R.dimen.trim_view_thumb_height)
            )
            playerLineHeight = getDimensionPixelSize(
                R.styleable.TrimmerView_trimmer_player_line_height,
                context.resources.getDimensionPixelSize(R.dimen.trim_view_height)
            )

            blackLineHeight = getDimensionPixelSize(
                R.styleable.TrimmerView_trimmer_black_line_height,
                context.resources.getDimensionPixelSize(R.dimen.trim_view_black_line_height)
            )

            rightPointer = getDrawable(R.styleable.TrimmerView_trimmer_right_pointer)
                ?: resources.getDrawable(R.drawable.bg_trimmer_right_pointer, null)

            leftPointer = getDrawable(R.styleable.TrimmerView_trimmer_left_pointer)
                ?: resources.getDrawable(R.drawable.bg_trimmer_left_pointer, null)
            paintPlayerPointer.color =
                getColor(
                    R.styleable.TrimmerView_video_trimmer_player_pointer_color,
                    ContextCompat.getColor(context, R.color.white)
                )

            borderLine = getDrawable(R.styleable.TrimmerView_trimmer_border_line)
                ?: resources.getDrawable(R.drawable.ic_trimmer_border_line, null)

            cornerRadius = getDimension(R.styleable.TrimmerView_trimmer_corner_radius, 0f)
            shadowOffset = getDimensionPixelSize(R.styleable.TrimmerView_trimmer_shadow_offset, 0)
            recycle()
        }
    }

    private fun clearThumbs() {
        images = emptyList()
        invalidate()
    }

    /**
     * Hit test on x only: returns true when x lies inside the rect's horizontal span shifted by
     * offset, edges included. Rect coordinates are relative to the handle or cursor they belong
     * to.
     */
    private fun containsWithOffset(rect: Rect, x: Int, offset: Int) =
        (x >= rect.left + offset) && (x <= rect.right + offset)

    private fun drawBorderLine(canvas: Canvas) {
        // Shifts the border up by half the black line's stroke width, the same amount by which the
        // pointer drawables are extended vertically.
        val offset = (baseLine - paintPointerLineColor.strokeWidth / 2)
        borderLine.setBounds(
            posAreaStart + positionLeft,
            offset.roundToInt(),
            posAreaStart + positionRight,
            (offset + imageHeight).ceil()
        )
        borderLine.draw(canvas)
    }

    private fun drawLeftShadow(canvas: Canvas) {
        // Shades from the start of the visible thumbnails (never left of 0) up to the left handle,
        // reaching shadowOffset past it so the shade runs under the handle.
        val left = max(imageAreaStart - imagesPos, 0).toFloat()
        val right = (imageAreaStart + positionLeft).toFloat() + shadowOffset
        canvas.drawRect(left, baseLine, right, baseLine + imageHeight + 1, paintShadow)
    }

    private fun drawLeftTrimPointer(canvas: Canvas) {
        canvas.save()
        // The canvas is moved to the handle, so the pointer bounds are relative to it: the left
        // pointer covers the positionRectWidth pixels just left of the handle.
        canvas.translate((posAreaStart + positionLeft).toFloat(), baseLine)
        leftPointer.setBounds(
            leftPointerRect.left,
            leftPointerRect.top - (paintPointerLineColor.strokeWidth / 2).toInt(),
            leftPointerRect.right,
            leftPointerRect.bottom + (paintPointerLineColor.strokeWidth / 2).toInt(),
        )
        leftPointer.draw(canvas)

        // The black line is centred on the view height; baseLine is subtracted because the canvas
        // is already translated down by it.
        val top = viewHeight / 2 - (blackLineHeight / 2)

        canvas.drawLine(
            -positionRectWidth / 2f,
            top - baseLine,
            -positionRectWidth / 2f,
            (viewHeight / 2 + blackLineHeight / 2) - baseLine,
            paintPointerLineColor
        )
        canvas.restore()
    }

    private fun drawPlayerPosition(canvas: Canvas) {
        val pos = (playerAreaMin + playerScreenCurrent).toFloat()
        // Centres the cursor line on the thumbnail strip. With playerLineHeight 140 and
        // imageHeight 100, the line starts 20 pixels above baseLine and ends 20 pixels below the
        // strip.
        val top = baseLine - (playerLineHeight - imageHeight) / 2

        canvas.drawLine(
            pos,
            top,
            pos,
            top + playerLineHeight,
            paintPlayerPointer
        )

    }

    private fun drawRightShadow(canvas: Canvas) {
        // End of the loaded thumbnails on screen. The shade reaches it, but never stops short of
        // the area's right edge or extends past the view width.
        val pos = -imagesPos + (images.size * imageWidth)
        val right = min(max(pos + imageAreaStart, imageAreaStart + imageAreaWidth), viewWidth)
        val left = (posAreaStart + positionRight).toFloat() - shadowOffset
        canvas.drawRect(left, baseLine, right.toFloat(), baseLine + imageHeight + 1, paintShadow)
    }

    private fun drawRightTrimPointer(canvas: Canvas) {
        canvas.save()
        canvas.translate((posAreaStart + positionRight).toFloat(), baseLine)
        rightPointer.setBounds(
            rightPointerRect.left,
            rightPointerRect.top - (paintPointerLineColor.strokeWidth / 2).toInt(),
            rightPointerRect.right,
            rightPointerRect.bottom + (paintPointerLineColor.strokeWidth / 2).toInt(),
        )
        rightPointer.draw(canvas)

        // draw black line at right pointer
        val top = viewHeight / 2 - (blackLineHeight / 2)
        canvas.drawLine(
            positionRectWidth / 2f,
            top - baseLine,
            positionRectWidth / 2f,
            (viewHeight / 2 + blackLineHeight / 2) - baseLine,
            paintPointerLineColor
        )

        canvas.restore()
    }

    private fun drawThumbnails(canvas: Canvas) {
        // Thumbnail i sits at imageAreaStart + i * imageWidth - imagesPos. The last one is
        // shortened to lastImageReminderPart of a full width, and slots lying wholly off screen
        // are skipped.
        images.forEachIndexed { index, source ->
            val left = -imagesPos + (imageWidth * index) + imageAreaStart
            val width = if (index == images.lastIndex) {
                (imageWidth * lastImageReminderPart).roundToInt()
            } else {
                imageWidth
            }
            val right = left + width
            if (right > 0 && left < viewWidth) {
                dest.set(left, baseLine.roundToInt(), right, baseLine.roundToInt() + imageHeight)
                val checkpoint = canvas.save()
                try {
                    // Falls back to the first bitmap, then to the stub, when a slot has no bitmap.
                    val thumb = source ?: images.firstOrNull() ?: stubBitmap

                    val cx = dest.centerX().toFloat()
                    val cy = dest.centerY().toFloat()
                    canvas.clipRect(dest)
                    // Rotates about the slot centre, then scales so the rotated drawing still
                    // covers the clip. At 90 degrees with an 80 by 100 slot, imageRect is 100 by
                    // 80, so both factors are 1.25; the drawing becomes 100 by 125 and, once
                    // turned, spans 125 by 100 over the slot.
                    canvas.rotate(thumbsRotation.angle.toFloat(), cx, cy)
                    canvas.scale(imageRect.width() / dest.width(), dest.height() / imageRect.height(), cx, cy)

                    val thumbHeightD = thumb.height.toDouble()
                    val thumbWidthD = thumb.width.toDouble()
                    val destHeightD = dest.height().toDouble()
                    val destWidthD = dest.width().toDouble()
                    // Crops the bitmap to the slot's aspect ratio around its centre. For a 160 by
                    // 90 bitmap in an 80 by 100 slot, the width-fitted height of 45 falls short,
                    // so yPos is 0. The height-fitted width is about 178, so about 44 pixels are
                    // cut from each side, leaving 72 by 90, which matches the slot's 0.8 ratio.
                    val recalculatedHeightD = (destWidthD * thumbHeightD) / thumbWidthD
                    val recalculatedWidthD = (destHeightD * thumbWidthD) / thumbHeightD

                    val centralYD = (recalculatedHeightD - destHeightD) / recalculatedHeightD
                    val centralXD = (recalculatedWidthD - destWidthD) / recalculatedWidthD

                    val yPosD = ((thumbHeightD * centralYD) / 2).coerceAtLeast(0.0)
                    val xPosD = ((thumbWidthD * centralXD) / 2).coerceAtLeast(0.0)

                    srcCropRect.set(
                        xPosD.toInt(),
                        yPosD.toInt(),
                        (thumbWidthD - xPosD).toInt(),
                        (thumbHeightD - yPosD).toInt()
                    )
                    canvas.drawBitmap(thumb, srcCropRect, dest, paintBitmap)
                } finally {
                    // Undoes the clip, rotation and scale for each slot, even if drawing throws.
                    canvas.restoreToCount(checkpoint)
                }
            }
        }
    }

    private fun handleActionDown(event: MotionEvent) {
        // The order of the hit tests decides overlaps: the cursor line wins over a handle, and a
        // touch on neither starts a scroll. Grabbing a handle moves the cursor onto it, and
        // listeners get an in-progress report at once.
        if (mode == Mode.STOP) {
            val eventX = event.getX(0).roundToInt()
            when {
                containsWithOffset(lineRect, eventX, playerAreaMin + playerScreenCurrent) -> {
                    mode = Mode.DRAG_CURSOR
                }
                containsWithOffset(
                    leftPointerRect,
                    eventX,
                    posAreaStart + positionLeft
                ) -> {
                    mode = Mode.DRAG_LEFT
                    playerScreenCurrent = positionLeft
                }
                containsWithOffset(
                    rightPointerRect,
                    eventX,
                    posAreaStart + positionRight
                ) -> {
                    mode = Mode.DRAG_RIGHT
                    playerScreenCurrent = positionRight
                }
                else -> {
                    mode = Mode.DRAG_SCROLL
                }
            }
            notifyRangeChanged(true)
            invalidate()
        }
    }

    private fun handleActionMove(event: MotionEvent) {
        when (mode) {
            Mode.DRAG_LEFT -> {
                // Each move adds the change since the previous event and then re-clamps, so a
                // finger dragged beyond a limit leaves the handle pinned there.
                positionLeft += (event.x - prevPosX).roundToInt()
                positionLeft =
                    restrictLeft(positionLeft, positionRight, minPosDelta, maxPosDelta)
                playerScreenCurrent = positionLeft
            }
            Mode.DRAG_RIGHT -> {
                positionRight += (event.x - prevPosX).roundToInt()
                positionRight =
                    restrictRight(positionLeft, positionRight, minPosDelta, maxPosDelta)
                playerScreenCurrent = positionRight
            }
            Mode.DRAG_CURSOR -> {
                // The cursor is kept between the two handles.
                playerScreenCurrent += (event.x - prevPosX).roundToInt()
                playerScreenCurrent =
                    min(max(playerScreenCurrent, positionLeft), positionRight)
            }
            Mode.DRAG_SCROLL -> {
                // Subtracted because dragging the finger right must reveal earlier thumbnails,
                // which lowers the scroll offset.
                imagesPos -= (event.x - prevPosX).roundToInt()
                imagesPos = min(max(imagesPos, 0), imagePosMax)
            }
            else -> return
        }
        notifyRangeChanged(true)
        invalidate()
    }

    private fun handleActionUp() {
        mode = Mode.STOP
        notifyRangeChanged(false)
        invalidate()
    }

    private fun notifyRangeChanged(
        isInProgress: Boolean,
        notifyListener: Boolean = true
    ) {
        // The scroll offset is taken as a share of the full duration, and the handle and cursor
        // offsets as shares of the visible span. With imagesPos 400 of imageAreaRange 3200 over 40
        // s, scrollMicro is 5 s. A positionLeft of 200 out of posAreaRange 800, over a 10 s span,
        // adds 2.5 s, giving a lower bound of 7500 ms.
        val scrollMicro = (imagesPos.toDouble() / imageAreaRange * durationMicroSec).roundToLong()
        val leftMicro =
            (positionLeft.toDouble() / posAreaRange * durationScreenScaleMicroSec).roundToLong()
        val rightMicro =
            (positionRight.toDouble() / posAreaRange * durationScreenScaleMicroSec).roundToLong()
        // The cursor time is clamped between the handle times before it is reported.
        val playerMicro = min(
            max(
                (playerScreenCurrent.toDouble() / posAreaRange * durationScreenScaleMicroSec).roundToLong(),
                leftMicro
            ), rightMicro
        )
        val microsecLeft = scrollMicro + leftMicro
        val microsecRight = scrollMicro + rightMicro
        val timeUnit = TimeUnit.MICROSECONDS
        // Microseconds are truncated to whole milliseconds.
        val rangeLeft = timeUnit.toMillis(microsecLeft)
        val rangeRight = timeUnit.toMillis(microsecRight)
        val range = Range(rangeLeft, rangeRight)
        if (notifyListener) {
            actionCallback?.onRangeChanged(
                range,
                timeUnit.toMillis(scrollMicro + playerMicro),
                isInProgress
            )
        }
    }

    /**
     * Checked in order, and the first match wins: a value below 0 becomes 0, then the span is
     * capped at maxPosDelta and held at no less than minPosDelta. With right 500, max 300 and min
     * 100, a left value of 150 becomes 200 and 450 becomes 400.
     */
    private fun restrictLeft(
        positionLeft: Int,
        positionRight: Int,
        minPosDelta: Int,
        maxPosDelta: Int
    ): Int {
        return when {
            positionLeft < 0 -> 0
            positionLeft < positionRight - maxPosDelta -> positionRight - maxPosDelta
            positionLeft > positionRight - minPosDelta -> positionRight - minPosDelta
            else -> positionLeft
        }
    }

    /**
     * The minimum span is checked first, then the maximum span, and only then the area edge
     * posAreaRange, so the first rule that fails sets the result.
     */
    private fun restrictRight(
        positionLeft: Int,
        positionRight: Int,
        minPosDelta: Int,
        maxPosDelta: Int
    ): Int {
        return when {
            positionRight < positionLeft + minPosDelta -> positionLeft + minPosDelta
            positionRight > positionLeft + maxPosDelta -> positionLeft + maxPosDelta
            positionRight > posAreaRange -> posAreaRange
            else -> positionRight
        }
    }

    /**
     * Requires that layout has run, since posAreaRange, imageWidth and imageAreaWidth from
     * onSizeChanged feed every mapping here; both durations are also used as divisors. A changed
     * video source clears the thumbnails and shows the placeholder view. No range is reported from
     * here.
     */
    fun setParams(newParams: TrimmerParams) {

        val prevVideSourceUri = trimmerParams?.videoSourceUri
        durationMicroSec = newParams.totalVideoDurationMicroSec
        durationScreenScaleMicroSec = newParams.durationScreenScaleMicroSec
        lastImageReminderPart = newParams.lastImageReminderPart

        if (newParams.videoSourceUri != prevVideSourceUri) {
            thumbAnimationView?.visibility = View.VISIBLE
            clearThumbs()
        }
        trimmerParams = newParams

        // Pixel limits for the handle span. With posAreaRange 800 and a 10 s visible span, a 2 s
        // minimum gives 160 px.
        minPosDelta = ceil(
            posAreaRange.toDouble() * newParams.minItemDurationMicroSec / newParams.durationScreenScaleMicroSec.toDouble()
        ).toInt()

        maxPosDelta = floor(
            posAreaRange.toDouble() * newParams.availableDurationMs.milli2micro() / newParams.durationScreenScaleMicroSec.toDouble()
        ).toInt()
        // The strip length leaves out the unused part of the last thumbnail: 40 thumbnails of 80
        // px with a part of 0.5 give 3200 - 40 = 3160.
        val lastReminder = ((1.0 - lastImageReminderPart) * imageWidth).roundToInt()
        imageAreaRange = newParams.totalThumbsCount * imageWidth - lastReminder
        imagePosMax = imageAreaRange - imageAreaWidth

        // mapping (DateSpan <-> microsecStart) to (imageAreaRange <-> scroll)
        val microsecStart =
            max(newParams.videoPositionRangeMs.upper.milli2micro() - durationScreenScaleMicroSec, 0)
        // The window is scrolled so that the range's end sits at its right edge, or to 0 when the
        // range ends inside the first visible span. The offset is then capped at imagePosMax.
        imagesPos = min(
            (microsecStart.toDouble() / durationMicroSec * imageAreaRange).roundToInt(),
            imagePosMax
        )

        // mapping (DateSpan <-> microsecStart) to (posAreaRange <-> scroll)
        val microsecLeft = max(
            newParams.videoPositionRangeMs.lower.milli2micro() - microsecStart,
            0
        )
        // Handle offsets are measured from that window start, and the right handle is capped at
        // the area width.
        positionLeft =
            ((microsecLeft.toDouble() / durationScreenScaleMicroSec) * posAreaRange).roundToInt()

        // mapping (DateSpan <-> microsecStart) to (posAreaRange <-> scroll)
        val microsecRight = max(
            newParams.videoPositionRangeMs.upper.milli2micro() - microsecStart,
            0
        )
        positionRight =
            min(
                ((microsecRight.toDouble() / durationScreenScaleMicroSec) * posAreaRange).roundToInt(),
                posAreaRange
            )
        playerScreenCurrent = positionLeft
        invalidate()
    }

    /**
     * Assigned in onSizeChanged, in coordinates relative to their handle or cursor x and to
     * baseLine.
     */
    private lateinit var leftPointerRect: Rect

    private lateinit var rightPointerRect: Rect

    private lateinit var lineRect: Rect

    /**
     * Set player position in the trimmer view.
     */
    fun setPlayerPosition(positionMs: Long) {
        // Ignored until setParams has run. The cursor pixel is the time remaining after the
        // scrolled-off part, scaled to playerRange over the visible span, and it is not clamped.
        // For example, 7000 ms with 5 s scrolled off, a 10 s span and playerRange 800 gives 160.
        val microsec = positionMs.milli2micro()
        if (trimmerParams == null) return

        // mapping (playerScreenCurrent <-> [playerAreaMin..playerAreaMax] ) to restrictedTimeCursorMicroSec
        playerScreenCurrent = ((microsec -
                (imagesPos.toDouble() / imageAreaRange * durationMicroSec)
                    .roundToLong()).toDouble() / durationScreenScaleMicroSec * playerRange)
            .roundToInt()

        invalidate()
    }

    /**
     * Set thumbnails to timeline.
     */
    fun setThumbs(thumbs: List<Bitmap>) {
        // lastOrNull is also null for an empty list, so the placeholder stays visible until a list
        // whose last element is a bitmap arrives.
        if (thumbs.lastOrNull() != null) {
            thumbAnimationView?.visibility = View.GONE
        }
        images = thumbs
        invalidate()
    }

    fun setTrimmerState(valid: Boolean) {
        // The invalid state switches the handle colour and puts the border drawable into the
        // activated state; an empty state array returns it to its default look.
        val color = if (valid) trimmerDefaultColor else trimmerWrongColor
        pointerPaint.color = color
        borderLine.state =
            if (valid) IntArray(0) else intArrayOf(android.R.attr.state_activated)
        paintPointerLineColor.color = pointerLineColor
        leftPointer.applyColor(color)
        rightPointer.applyColor(color)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Nothing custom is drawn until setParams supplies a nonzero duration.
        if (durationMicroSec == 0L) return
        // The fling advances one step for each frame drawn, and each step asks for the next frame.
        // Its steps report an in-progress range, and its last step the final range.
        if (scroller.computeScrollOffset()) {
            imagesPos = scroller.currX
            notifyRangeChanged(!scroller.isFinished)
            postInvalidateOnAnimation()
        }
        canvas.translate(0f, paddingTop.toFloat())
        // Thumbnails and shades are clipped to the rounded strip. Handles, border and cursor are
        // drawn after the restore so they can extend beyond it, with the cursor drawn last, on
        // top.
        val checkpoint = canvas.save()
        try {
            canvas.clipPath(cornersPath)
            drawThumbnails(canvas)
            drawLeftShadow(canvas)
            drawRightShadow(canvas)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
        drawLeftTrimPointer(canvas)
        drawRightTrimPointer(canvas)
        drawBorderLine(canvas)
        drawPlayerPosition(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is never less than the thumbnail height, whatever the spec allows.
        val height = MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast(imageHeight)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onSizeChanged(
        viewWidth: Int,
        viewHeight: Int,
        oldWidth: Int,
        oldHeight: Int
    ) {
        super.onSizeChanged(viewWidth, viewHeight, oldWidth, oldHeight)
        this.viewHeight = viewHeight
        this.viewWidth = viewWidth
        // Worked case: width 1080, borders 16, handle width 24 and imageHeight 100 give imageWidth
        // 80. That leaves room for 1000 / 80 = 12 whole thumbnails, an area 960 wide that starts
        // at 60 and ends at 1020.
        imageWidth = (imageHeight * DEFAULT_TRIMMER_ASPECT_RATIO).roundToInt()
        updateImageRect(thumbsRotation)

        imagesCountPerScreen = (viewWidth - (defaultBorders + positionRectWidth) * 2) / imageWidth
        imageAreaWidth = imagesCountPerScreen * imageWidth
        imageAreaStart = (viewWidth - imageAreaWidth) / 2
        imageAreaEnd = imageAreaStart + imageAreaWidth
        // Pointer height is the drawable's own height capped at the strip height, centred
        // vertically in the strip.
        val cursorHeight = min(rightPointer.intrinsicHeight, imageHeight)
        val cursorMarginTop = (imageHeight - cursorHeight) / 2
        leftPointerRect = Rect(
            -positionRectWidth,
            cursorMarginTop,
            0,
            cursorMarginTop + cursorHeight
        )
        rightPointerRect =
            Rect(0, cursorMarginTop, positionRectWidth, cursorMarginTop + cursorHeight)

        lineRect = Rect(-positionRectWidth / 2, 0, positionRectWidth / 2, imageHeight)

        // Handles, their limits and the cursor are reset to span the whole area, replacing
        // anything setParams set; the minimum span defaults to a quarter of the width.
        posAreaStart = imageAreaStart
        posAreaEnd = imageAreaEnd
        posAreaRange = imageAreaEnd - imageAreaStart
        maxPosDelta = posAreaRange
        positionLeft = 0
        positionRight = posAreaRange

        playerScreenCurrent = positionLeft
        playerAreaMin = imageAreaStart
        playerAreaMax = imageAreaEnd
        playerRange = imageAreaEnd - imageAreaStart
        minPosDelta = posAreaRange / 4

        // Asked on every size change, since the thumbnail size and the count per screen depend on
        // the width.
        actionCallback?.onLoadThumbs(
            ThumbParams(
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                imagesCountPerScreen = imagesCountPerScreen
            )
        )

        // The placeholder is sized to the thumbnail area.
        thumbAnimationView?.let {
            val lp = it.layoutParams as LayoutParams
            lp.width = imageAreaWidth
            lp.height = imageHeight
            it.layoutParams = lp
        }

        // Rounded outline of the strip, used as the clip in dispatchDraw.
        cornersPath.reset()
        cornersPath.addRoundRect(
            imageAreaStart.toFloat(),
            baseLine,
            imageAreaEnd.toFloat(),
            baseLine + imageHeight,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are refused until a duration is set. The gesture detector sees every event first
        // so that flings are caught, and prevPosX is updated last so the move handlers see the
        // previous x.
        if (durationMicroSec == 0L) return false
        event?.run {
            detector.onTouchEvent(event)
            when (action) {
                MotionEvent.ACTION_DOWN -> handleActionDown(event)
                MotionEvent.ACTION_MOVE -> handleActionMove(event)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handleActionUp()
            }
            prevPosX = event.x
        }
        return true
    }

    private fun Float.ceil() = kotlin.math.ceil(this).toInt()

    private fun updateImageRect(rotation: Rotation) {
        val width: Float
        val height: Float
        // For 90 and 270 degrees, width and height swap, describing the slot as the rotated
        // thumbnail sees it.
        if (rotation.angle % 180 == 0) {
            width = imageWidth.toFloat()
            height = imageHeight.toFloat()
        } else {
            width = imageHeight.toFloat()
            height = imageWidth.toFloat()
        }
        imageRect.set(
            0f, 0f,
            width,
            height
        )
    }

    fun setThumbAnimationView(animationView: View) {
        thumbAnimationView = animationView
        addView(animationView)
    }

    /**
     * Sent through onLoadThumbs so thumbnails can be produced at the strip's pixel size.
     */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val imagesCountPerScreen: Int
    )

    /**
     * Gesture states stored in mode; STOP means no gesture is active.
     */
    private object Mode {
        const val STOP = 0
        const val DRAG_LEFT = 1
        const val DRAG_RIGHT = 2
        const val DRAG_CURSOR = 3
        const val DRAG_SCROLL = 4
    }
}
