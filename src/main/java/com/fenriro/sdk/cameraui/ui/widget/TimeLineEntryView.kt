/*
 * Draws one rounded, colored segment of a recording timeline whose width stands for a duration:
 * setDuration turns milliseconds into pixels by multiplying by msPerPixel. start builds a linear
 * animator whose value tracks elapsed milliseconds, and setRecordingProgress, adjustRecordedTime
 * and stop seek it so each update resizes the segment; applyRation swaps in a short width animator
 * instead.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import kotlin.math.roundToInt

internal class TimeLineEntryView @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {

    var durationMs: Long = -1L

    var msPerPixel: Double = 0.0

    var cornerRadius: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    private val cornersPath = Path()
    private var animator: ValueAnimator? = null

    private var isAnimating: Boolean = false

    /**
     * Seeks only forward, never shrinking a segment already drawn wider.
     */
    fun adjustRecordedTime(durationMs: Long) {
        val localAnimator = animator ?: return
        if (localAnimator.currentPlayTime < durationMs) {
            localAnimator.currentPlayTime = durationMs
        }
    }

    /**
     * Grows the width from zero to measuredWidth times ratio over 200 ms and replaces animator, so
     * later seeks act on this animation.
     */
    fun applyRation(ratio: Double) {
        val targetWidth = (measuredWidth * ratio).toInt()
        ValueAnimator.ofInt(0, targetWidth).apply {
            duration = TRANSFORM_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener {
                val offset = it.animatedValue as Int
                layoutParams = LinearLayout.LayoutParams(offset, MATCH_PARENT)
            }
            animator = this
        }.start()
    }

    /**
     * Clipping before super.draw rounds the corners of the background color with the path built in
     * onSizeChanged.
     */
    override fun draw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        cornersPath.reset()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        cornersPath.addRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
    }

    fun setColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    /**
     * Example: 1200 ms with msPerPixel 0.072 gives a width of 86 px; the new params are
     * LinearLayout ones, so the parent must be a LinearLayout.
     */
    fun setDuration(durationMs: Long) {
        val offset = (durationMs * msPerPixel).roundToInt()
        val entryDuration = durationMs
        this.durationMs = entryDuration
        layoutParams = LinearLayout.LayoutParams(offset, MATCH_PARENT)
    }

    fun setRecordingProgress(durationMs: Long) {
        if (isAnimating) {
            animator?.currentPlayTime = durationMs
        }
    }

    /**
     * The animator is not started here; its value follows the currentPlayTime set by
     * setRecordingProgress, adjustRecordedTime or stop.
     */
    fun start(durationMs: Long) {
        ValueAnimator.ofInt(0, durationMs.toInt()).apply {
            duration = durationMs
            interpolator = LinearInterpolator()
            addUpdateListener {
                setDuration((it.animatedValue as Int).toLong())
            }
            animator = this
            isAnimating = true
        }
    }

    /**
     * Example: with duration 5000 and play time 4800, stop(300) sees 200 left, under 300, and
     * jumps to 5000; later progress calls are ignored.
     */
    fun stop(durationMs: Long) {
        isAnimating = false

        val localAnimator = animator ?: return
        if ((localAnimator.duration - localAnimator.currentPlayTime) < durationMs) {
            localAnimator.currentPlayTime = localAnimator.duration
        }
    }

    companion object {

        const val TRANSFORM_DURATION_MS: Long = 200L
    }
}
