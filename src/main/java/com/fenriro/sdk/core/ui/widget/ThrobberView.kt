package com.fenriro.sdk.core.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.R
import kotlin.math.min

/**
 * Indeterminate loading indicator: an arc painted with a sweep gradient of circle_colors turns
 * around the centre while the view is shown. The stroke width is circle_width.
 */
class ThrobberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.throbberViewStyle
) : View(context, attrs, defStyleAttr) {

    private val colors: IntArray
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arcBounds = RectF()
    private var rotationDegrees = 0F

    /**
     * Null only while the View constructor runs, which may already report visibility changes.
     */
    private val rotationAnimator: ValueAnimator? = ValueAnimator.ofFloat(0F, FULL_CIRCLE).apply {
        duration = ROTATION_DURATION_MS
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            rotationDegrees = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ThrobberView, defStyleAttr, R.style.ThrobberViewStyle)
        val colorsRes = attributes.getResourceId(R.styleable.ThrobberView_circle_colors, 0)
        // An array of fewer than two colours cannot make a gradient, so the default pair is used.
        colors = colorsRes.takeIf { it != 0 }
            ?.let { resources.getIntArray(it) }
            ?.takeIf { it.size >= 2 }
            ?: intArrayOf(
                ContextCompat.getColor(context, R.color.throbber_default_gradient_start),
                ContextCompat.getColor(context, R.color.throbber_default_gradient_end)
            )
        paint.strokeWidth = attributes.getDimension(
            R.styleable.ThrobberView_circle_width,
            resources.getDimension(R.dimen.throbber_circle_width_regular)
        )
        attributes.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stroke is centred on the arc, so the arc is inset by half of it to stay inside.
        val size = min(w - paddingLeft - paddingRight, h - paddingTop - paddingBottom).toFloat()
        val inset = paint.strokeWidth / 2F
        val left = paddingLeft + (w - paddingLeft - paddingRight - size) / 2F
        val top = paddingTop + (h - paddingTop - paddingBottom - size) / 2F
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset)
        paint.shader = SweepGradient(arcBounds.centerX(), arcBounds.centerY(), colors, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (arcBounds.isEmpty) {
            return
        }
        canvas.save()
        canvas.rotate(rotationDegrees, arcBounds.centerX(), arcBounds.centerY())
        canvas.drawArc(arcBounds, 0F, ARC_SWEEP_DEGREES, false, paint)
        canvas.restore()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        rotationAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimation()
    }

    /**
     * Turns only while it can be seen, so a hidden throbber costs no frames.
     */
    private fun updateAnimation() {
        val animator = rotationAnimator ?: return
        if (isAttachedToWindow && isShown) {
            if (!animator.isStarted) {
                animator.start()
            }
        } else {
            animator.cancel()
        }
    }

    private companion object {
        const val FULL_CIRCLE = 360F
        const val ARC_SWEEP_DEGREES = 300F
        const val ROTATION_DURATION_MS = 1000L
    }
}
