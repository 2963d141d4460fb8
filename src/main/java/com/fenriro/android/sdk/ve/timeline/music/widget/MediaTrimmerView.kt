/*
 * Draws and drives a horizontal trim control: two drag handles bound a selected range, the area
 * outside it is shaded, a fade-in/fade-out volume shape fills the selection, and a vertical
 * playback cursor is drawn on top. Positions are kept in pixels measured from the content area
 * start. onSizeChanged resets them to the full width. Listeners receive them as 0..100 progress,
 * while setPlayerPosition and setTrimPositionsRatio accept 0..1 ratios. A touch gesture runs down
 * → move → up. On down, mode is chosen from where the finger lands. Each move updates that handle
 * or the cursor, and up reports the final values and returns mode to NO_POINTER.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import androidx.core.view.ViewCompat
import com.fenriro.sdk.veui.R
import editor.music.MusicTrimmerData
import kotlin.math.max
import kotlin.math.roundToInt

class MediaTrimmerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Trim position listener
     */
    interface OnTrimmerChangeListener {
        /**
         * Raises when range of positions change
         * @param range Range trim positions had been moved
         * @param isFinal true when the change comes from a touch gesture
         */
        fun onRangeChanged(range: Range<Float>, isFinal: Boolean)

        /**
         * Raises when user touch right pointer
         */
        fun onRightPointerDown()

        /**
         * Raises when user releases left pointer
         */
        fun onLeftPointerUp()

        /**
         * Raises when user touch left pointer
         */
        fun onLeftPointerDown()

        /**
         * Raises when user releases right pointer
         */
        fun onRightPointerUp()
    }

    /**
     * onCursorDrawn is called from every onDraw, not only after a touch, so it fires on each
     * redraw.
     */
    interface OnTrimmerCursorChangeListener {
        /**
         * Raises when user select player position
         * @param progress progress normalized in 0..100 range
         */
        fun onCursorChanged(progress: Float)

        /**
         * Raises when user touch player pointer.
         */
        fun onCursorDown()

        /**
         * Raises when user finished touch player pointer
         */
        fun onCursorUp()

        /**
         * Raises when player pointer was drawn
         * @param progress progress normalized in 0..100 range
         */
        fun onCursorDrawn(progress: Float)
    }

    /**
     * Hit and drawing boxes relative to a handle's position: the left box extends pointerWidth to
     * the left of leftPosition, the right box pointerWidth to the right of rightPosition.
     */
    private val leftRect: RectF = RectF()
    private val rightRect: RectF = RectF()
    private var pointerRect: RectF? = null
    private val fillPaint: Paint = Paint()
    private val playerPointerPaint: Paint = Paint()
    private val pointerWidth: Float
    private var playerPointerWidth: Float
    private var playerPointerColor: Int
    private val shadowColor: Int
    private val rightPointer: Drawable
    private val leftPointer: Drawable
    private val borderLine: Drawable
    /**
     * Vertical inset of the volume shape from the top and bottom of the content area.
     */
    private val rectWidth: Int
    private var contentAreaWidth = 0f
    private var contentAreaStart = 0f
    private var contentAreaEnd = 0f
    private var contentTop = 0f
    private var contentBottom = 0f
    /**
     * Equals contentAreaStart after a size change; subtracting it turns a touch x into a cursor
     * position in content pixels.
     */
    private var minTrimBound = 0f
    private var maxTrimBound = 0f
    private var lastTouchX = 0f
    /**
     * Pixel offsets from contentAreaStart. Touch handling keeps them within 0..contentAreaWidth,
     * with playerPosition between leftPosition and rightPosition.
     */
    private var leftPosition = 0f
    private var rightPosition = 0f
    /**
     * Minimum and maximum selection length in pixels. A size change resets them to 0 and the full
     * width.
     */
    private var minPosDelta = 0f
    private var maxPosDelta = 0f
    /**
     * NO_POINTER between gestures; while a gesture is active, setPlayerPosition ignores external
     * updates.
     */
    var mode = 0
        private set
    private var playerPosition = 0f
    /**
     * Scale for 0..1 ratios coming from outside; it equals contentAreaWidth.
     */
    private var maxPlayerPosition = 0f
    private var onTrimmerChangeListener: OnTrimmerChangeListener? = null
    private var onTrimmerCursorChangeListener: OnTrimmerCursorChangeListener? = null
    private var trimPointersVisible = true
    private val volumePaint: Paint = Paint()
    private val volumeColor: Int
    private var fadeInRatio = 0f
    private var fadeOutRatio = 0f
    /**
     * The dimension is doubled, so the handle height leaves that padding both above and below.
     */
    private val verticalPadding: Int

    init {
        // The typed array must be recycled once all attributes are read, which happens after the
        // last read below.
        val styles = context.obtainStyledAttributes(attrs, R.styleable.MediaTrimmerView)

        playerPointerWidth = styles.getDimensionPixelSize(
            R.styleable.MediaTrimmerView_trimmer_player_pointer_width,
            context.resources.getDimensionPixelSize(R.dimen.media_trimmer_player_pointer_width)
        )
            .toFloat()

        playerPointerColor = styles.getColor(R.styleable.MediaTrimmerView_trimmer_player_pointer_color, Color.WHITE)
        pointerWidth = styles.getDimensionPixelSize(
            R.styleable.MediaTrimmerView_trimmer_pointer_width,
            context.resources.getDimensionPixelSize(R.dimen.media_trimmer_pointer_width)
        )
            .toFloat()

        shadowColor = styles.getColor(
            R.styleable.MediaTrimmerView_trimmer_shadow_color,
            ContextCompat.getColor(context, R.color.black_a50)
        )

        rightPointer = styles.getDrawable(R.styleable.MediaTrimmerView_music_trimmer_right_pointer)
            ?: styles.resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)

        leftPointer = styles.getDrawable(R.styleable.MediaTrimmerView_music_trimmer_left_pointer)
            ?: styles.resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)

        borderLine = styles.getDrawable(R.styleable.MediaTrimmerView_music_trimmer_border_line)
            ?: ColorDrawable(Color.WHITE)

        rectWidth = context.resources.getDimensionPixelSize(R.dimen.timeline_music_trimmer_rect_width)

        volumeColor = styles.getColor(
            R.styleable.MediaTrimmerView_music_trimmer_volume_color,
            ContextCompat.getColor(context, R.color.black_a50)
        )

        verticalPadding = context.resources.getDimensionPixelSize(R.dimen.media_trimmer_vertical_padding) * 2

        styles.recycle()

        fillPaint.setStyle(Paint.Style.FILL)
        fillPaint.setColor(shadowColor)

        playerPointerPaint.setStrokeWidth(playerPointerWidth)
        playerPointerPaint.setColor(playerPointerColor)
        playerPointerPaint.setStyle(Paint.Style.STROKE)
        playerPointerPaint.strokeCap = Paint.Cap.ROUND

        volumePaint.color = volumeColor
        volumePaint.style = Paint.Style.FILL
    }

    /**
     * Inclusive hit test with the box shifted to the handle position. With leftRect from -20 to 0
     * and a shift of 124, x values from 104 to 124 hit.
     */
    private fun isInsideRect(rect: RectF, x: Float, shift: Float): Boolean {
        return x in (rect.left + shift)..(rect.right + shift)
    }

    private fun drawBorderLine(canvas: Canvas) {
        // Stretches the border drawable over the selected range only, converting offsets back to
        // view coordinates.
        borderLine.setBounds(
            (leftPosition + contentAreaStart).toInt(),
            contentTop.toInt(),
            (rightPosition + contentAreaStart).toInt(),
            contentBottom.toInt()
        )
        borderLine.draw(canvas)
    }

    private fun drawFullRect(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart, contentTop, contentAreaEnd, contentBottom, fillPaint
        )
    }

    private fun drawPlayerPointer(canvas: Canvas) {
        // The line spans the full canvas height, including padding, so it reaches past the shaded
        // area.
        val positionX = minTrimBound + playerPosition
        canvas.drawLine(positionX, 0f, positionX, canvas.height.toFloat(), playerPointerPaint)

        // Reports the cursor as 0..100 progress; 150 px of an 600 px content width gives 25.
        val progress = playerPosition / contentAreaWidth * MAX_PROGRESS_VALUE
        onTrimmerCursorChangeListener?.onCursorDrawn(progress)
    }

    private fun drawPointers(canvas: Canvas) {
        val leftPos = contentAreaStart + leftPosition
        // Translating to the handle position lets the fixed box be reused; the left box ends at
        // leftPos and the right one starts at rightPos.
        canvas.withTranslation(leftPos, contentTop) {
            leftPointer.setBounds(
                leftRect.left.roundToInt(),
                leftRect.top.roundToInt(),
                leftRect.right.roundToInt(),
                leftRect.bottom.roundToInt()
            )
            leftPointer.draw(canvas)
        }
        // The right handle's position is truncated to whole pixels before the translation, while
        // the left one keeps its fraction.
        val rightPos = (contentAreaStart + rightPosition).toInt()
        canvas.withTranslation(rightPos.toFloat(), contentTop) {
            rightPointer.setBounds(
                rightRect.left.roundToInt(),
                rightRect.top.roundToInt(),
                rightRect.right.roundToInt(),
                rightRect.bottom.roundToInt()
            )
            rightPointer.draw(canvas)
        }
    }

    private fun drawSelectionBackground(canvas: Canvas) {
        // draw left selection background
        canvas.drawRect(
            contentAreaStart, contentTop, contentAreaStart + leftPosition, contentBottom, fillPaint
        )
        // draw right selection background
        canvas.drawRect(
            contentAreaStart + rightPosition, contentTop, contentAreaEnd, contentBottom, fillPaint
        )
    }

    private fun drawVolumeFill(canvas: Canvas) {
        // The pointerWidth terms cancel, leaving the selection width in pixels.
        val rectCount = rightPosition + pointerWidth - (leftPosition + pointerWidth)

        val fadeIn = fadeInRatio * rectCount
        val fadeOut = fadeOutRatio * rectCount

        // Builds a trapezoid: it rises from the bottom inset to the top inset over the fade-in
        // length, stays flat, then falls over the fade-out length. For a 400 px selection and a
        // fade-in ratio of 0.1, the ramp is 40 px wide. A filled path is closed implicitly.
        val drawPath = Path().also {
            it.moveTo(contentAreaStart + leftPosition, contentBottom - rectWidth)
            it.lineTo(contentAreaStart + leftPosition + fadeIn, contentTop + rectWidth)
            it.lineTo(contentAreaStart + rightPosition - fadeOut, contentTop + rectWidth)
            it.lineTo(contentAreaStart + rightPosition, contentBottom - rectWidth)
        }

        canvas.drawPath(drawPath, volumePaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawn first so the shading, border and handles cover it; the cursor is drawn last so it
        // stays on top.
        drawVolumeFill(canvas)

        if (trimPointersVisible) {
            drawSelectionBackground(canvas)
            drawBorderLine(canvas)
            drawPointers(canvas)
        } else {
            // With handles hidden, the whole content area is shaded the same way as the areas
            // outside the range.
            drawFullRect(canvas)
        }

        drawPlayerPointer(canvas)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        // Leaves pointerWidth on each side so the handles, which sit outside the range, fit inside
        // the view.
        contentAreaStart = paddingStart.toFloat() + pointerWidth
        contentAreaEnd = (width - (paddingEnd + pointerWidth))
        contentTop = paddingTop.toFloat()
        contentBottom = height.toFloat() - paddingBottom

        contentAreaWidth = contentAreaEnd - contentAreaStart

        // object -> image, rect outside of image, is Y needed?
        leftRect[-pointerWidth, 0f, 0f] = (height - verticalPadding).toFloat()
        // Both boxes are the view height minus the doubled vertical padding. The right box starts
        // at the handle position, while the left box above ends at it.
        rightRect[0f, 0f, pointerWidth] = (height - verticalPadding).toFloat()
        pointerRect = RectF(-pointerWidth / 2, 0f, pointerWidth / 2, height.toFloat())
        // Any resize restores the full range and clears the minimum length and the cursor, so
        // values set earlier must be applied again after layout.
        leftPosition = 0f
        rightPosition = contentAreaWidth
        minPosDelta = 0f
        maxPosDelta = contentAreaWidth
        playerPosition = 0f
        minTrimBound = contentAreaStart
        maxTrimBound = contentAreaEnd
        maxPlayerPosition = contentAreaWidth
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onActionDown(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onActionUp()
            MotionEvent.ACTION_MOVE -> onActionMove(event)
        }

        // Updated after handling, so the next move computes its delta from the previous event.
        // Other actions are ignored but still update it.
        lastTouchX = event.x
        // Returning true for every event keeps the whole gesture coming to this view.
        return true
    }

    private fun onActionDown(event: MotionEvent) {
        // disallow view`s parent to intercept requests
        val parent = getParent()
        // Keeps a scrolling parent from taking over the drag.
        parent?.requestDisallowInterceptTouchEvent(true)

        if (mode == NO_POINTER) {
            // The left handle is checked first, so where the boxes overlap the left one wins. A
            // touch anywhere else becomes a cursor drag, but the cursor only moves on the
            // following move events.
            mode = if (trimPointersVisible && isInsideRect(
                    leftRect, event.x, contentAreaStart + leftPosition
                )
            ) {
                LEFT_POINTER
            } else if (trimPointersVisible && isInsideRect(
                    rightRect, event.x, contentAreaStart + rightPosition
                )
            ) {
                RIGHT_POINTER
            } else {
                PLAYER_POINTER
            }

            when (mode) {
                LEFT_POINTER -> onTrimmerChangeListener?.onLeftPointerDown()
                RIGHT_POINTER -> onTrimmerChangeListener?.onRightPointerDown()
                PLAYER_POINTER -> onTrimmerCursorChangeListener?.onCursorDown()
            }

            invalidate()
        }
    }

    private fun onActionMove(event: MotionEvent) {
        when (mode) {
            LEFT_POINTER -> {
                // Moves the handle by the finger's travel since the last event, then clamps it to
                // the length limits.
                leftPosition += event.x - lastTouchX
                leftPosition = clampLeft(
                    leftPosition,
                    rightPosition,
                    minPosDelta,
                    maxPosDelta
                )

                // A handle that crosses the cursor pushes the cursor along, so the cursor stays
                // inside the range.
                if (leftPosition >= playerPosition) {
                    playerPosition = leftPosition
                }

                // Reports on every move, not only on release.
                dispatchRange(true)
            }

            RIGHT_POINTER -> {
                rightPosition += event.x - lastTouchX
                rightPosition = clampRight(
                    leftPosition,
                    rightPosition,
                    minPosDelta,
                    maxPosDelta,
                    contentAreaWidth
                )
                if (rightPosition <= playerPosition) {
                    playerPosition = rightPosition
                }

                dispatchRange(true)
            }

            PLAYER_POINTER -> {
                // The cursor jumps to the finger position, bounded by the two handles.
                val eventX = event.x - minTrimBound
                playerPosition = max(eventX, leftPosition).coerceAtMost(rightPosition)
            }
        }

        invalidate()
    }

    private fun onActionUp() {
        when (mode) {
            LEFT_POINTER -> {
                // The cursor is reported too, since dragging a handle may have pushed it.
                dispatchCursorChange()
                dispatchRange(true)
                onTrimmerChangeListener?.onLeftPointerUp()
            }

            RIGHT_POINTER -> {
                dispatchCursorChange()
                dispatchRange(true)
                onTrimmerChangeListener?.onRightPointerUp()
            }

            PLAYER_POINTER -> {
                dispatchCursorChange()
                onTrimmerCursorChangeListener?.onCursorUp()
            }
        }

        // Ends the gesture so a new down can choose a mode again, and external cursor updates are
        // accepted again.
        mode = NO_POINTER
        invalidate()
    }

    private fun dispatchCursorChange() {
        // Converts pixels to 0..100. Before the first size change contentAreaWidth is 0, so the
        // float division gives NaN.
        onTrimmerCursorChangeListener?.onCursorChanged(playerPosition / contentAreaWidth * MAX_PROGRESS_VALUE)
    }

    private fun dispatchRange(isFinal: Boolean) {
        onTrimmerChangeListener?.onRangeChanged(
            Range(
                leftPosition / contentAreaWidth * MAX_PROGRESS_VALUE,
                rightPosition / contentAreaWidth * MAX_PROGRESS_VALUE
            ), isFinal
        )
    }

    /**
     * Keeps the selection length between minLength and maxLength by moving the left edge. With
     * right = 600, min = 80 and max = 800, a left of 550 becomes 520. A negative left returns 0
     * without the length checks.
     */
    private fun clampLeft(
        positionLeft: Float, positionRight: Float, minLength: Float, maxLength: Float
    ): Float {
        // left position lower than content area start
        if (positionLeft < 0) {
            return 0f
        } else {
            val minPosition = positionRight - maxLength
            if (positionLeft < minPosition) {
                return minPosition
            } else {
                val maxPosition = positionRight - minLength
                if (positionLeft > maxPosition) {
                    return maxPosition
                }
            }
            return positionLeft
        }
    }

    private fun clampRight(
        positionLeft: Float,
        positionRight: Float,
        minLength: Float,
        maxLength: Float,
        contentAreaWidth: Float
    ): Float {
        // Mirror of clampLeft, with the content width as an extra cap. With left = 100 and min =
        // 80, a right of 150 becomes 180. A right beyond both left + maxLength and the width is
        // capped by the length check first.
        val minPosition = positionLeft + minLength
        if (positionRight < minPosition) {
            return minPosition
        } else {
            val maxPosition = positionLeft + maxLength
            if (positionRight > maxPosition) {
                return maxPosition
            } else {
                if (positionRight > contentAreaWidth) {
                    return contentAreaWidth
                }
            }
            return positionRight
        }
    }

    fun setMinRangeRatio(ratio: Float) {
        // The ratio is a fraction of the content width; 0.1 of 800 px gives an 80 px minimum.
        // Before layout it is deferred, because onSizeChanged would reset it to 0.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            minPosDelta = ratio * contentAreaWidth
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    minPosDelta = ratio * contentAreaWidth
                }
            })
        }
    }

    fun setPlayerPointerColor(@ColorRes resId: Int) {
        playerPointerColor = ContextCompat.getColor(context, resId)
        playerPointerPaint.setColor(playerPointerColor)
    }

    fun setPlayerPointerWidth(@DimenRes resId: Int) {
        playerPointerWidth = context.resources.getDimensionPixelSize(resId).toFloat()
        playerPointerPaint.setStrokeWidth(playerPointerWidth)
    }

    /**
     * Set position of player in ratio (0-1) of clip
     *
     * @param progress
     */
    fun setPlayerPosition(progress: Float) {
        if (mode == NO_POINTER) {
            // Scales a 0..1 ratio to pixels; the value is not clamped to the handles.
            playerPosition = progress * maxPlayerPosition
            invalidate()
        }
    }

    /**
     * Set positions of trim pointers. Positions are player position values in ratio (0-1) of clip
     *
     * @param progressRange Left and right pointers corresponding values in 0.0-1.0 range
     */
    fun setTrimPositionsRatio(progressRange: Range<Float>) {
        // Scales 0..1 ratios to pixels without clamping. It reports with isFinal false, which the
        // container also uses to move its label. Before layout it waits for onSizeChanged, so the
        // scale is known.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            leftPosition = progressRange.lower * maxPlayerPosition
            rightPosition = progressRange.upper * maxPlayerPosition
            dispatchRange(false)
            invalidate()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    leftPosition = progressRange.lower * maxPlayerPosition
                    rightPosition = progressRange.upper * maxPlayerPosition
                    dispatchRange(false)
                    invalidate()
                }
            })
        }
    }

    /**
     * @return Left and right pointers corresponding values in 0..100 range
     */
    fun getRangePositionsProgress(): Range<Float> {
        return Range(
            leftPosition / contentAreaWidth * MAX_PROGRESS_VALUE,
            rightPosition / contentAreaWidth * MAX_PROGRESS_VALUE
        )
    }

    /**
     * @return player position value in 0..100 range
     */
    fun getPlayerPositionProgress(): Float {
        return playerPosition / contentAreaWidth * MAX_PROGRESS_VALUE
    }

    fun getTrimPointersVisible(): Boolean {
        return trimPointersVisible
    }

    fun getContentAreaWidth(): Float {
        return contentAreaWidth
    }

    fun getContentAreaStart(): Float {
        return contentAreaStart
    }

    fun getOnTrimmerChangeListener(): OnTrimmerChangeListener? {
        return onTrimmerChangeListener
    }

    fun getOnTrimmerCursorChangeListener(): OnTrimmerCursorChangeListener? {
        return onTrimmerCursorChangeListener
    }

    fun setOnTrimmerChangeListener(listener: OnTrimmerChangeListener?) {
        onTrimmerChangeListener = listener
    }

    fun setOnTrimmerCursorChangeListener(listener: OnTrimmerCursorChangeListener?) {
        onTrimmerCursorChangeListener = listener
    }

    fun setTrimPointersVisible(visible: Boolean) {
        trimPointersVisible = visible
        invalidate()
    }

    fun setTrimmerData(trimmerData: MusicTrimmerData) {
        // Expresses each fade as a share of playback duration, which drawVolumeFill multiplies by
        // the selection width. A zero duration gives infinite or NaN ratios rather than an
        // exception.
        fadeInRatio = trimmerData.fadeEffect.fadeInDurationMs.toFloat() / trimmerData.playbackDuration.toFloat()
        fadeOutRatio = trimmerData.fadeEffect.fadeOutDurationMs.toFloat() / trimmerData.playbackDuration.toFloat()
        invalidate()
    }

    companion object {
        /**
         * Left and right are public because the container compares getMode() against them.
         */
        const val LEFT_POINTER: Int = 1
        const val RIGHT_POINTER: Int = 2
        private const val PLAYER_POINTER = 3
        private const val NO_POINTER = 0
        private const val MAX_PROGRESS_VALUE = 100f
    }
}
