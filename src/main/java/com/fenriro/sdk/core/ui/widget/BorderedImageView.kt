/*
 * Draws an image clipped to a rounded rectangle and, on top of it, a StateListDrawable border
 * whose activated state follows drawBorder. At construction, styled attributes supply the corner
 * radius and the border resource. onSizeChanged rebuilds the clip path and the border bounds from
 * the new size. onDraw then clips the canvas, draws the image and paints the border last.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.ext.getDrawableOrNull
import com.fenriro.sdk.core.ui.R

/**
 * This view might draw its border if [drawBorder] is set as `true`. In this case, it assumes that
 * the [StateListDrawable] for border drawing is considered.
 */
class BorderedImageView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attr, defStyle) {

    /**
     * Rounded clip outline; it is rebuilt only in onSizeChanged, from cornerRadius and the current
     * size.
     */
    private val cornersPath = Path()
    /**
     * Starts as an empty StateListDrawable so that onDraw and the drawBorder setter always have a
     * drawable to act on.
     */
    private var borderDrawable = StateListDrawable()
    private var cornerRadius: Float = 0f
    var drawBorder: Boolean = false
        set(value) {
            field = value
            // A state of only state_activated lets the state list choose its activated item. An
            // empty array falls back to the item with no state requirements.
            val newState = if (value) IntArray(1) { android.R.attr.state_activated } else IntArray(0)
            borderDrawable.state = newState
            invalidate()
        }

    init {
        context.obtainStyledAttributes(
            attr,
            R.styleable.BorderedImageView
        ).apply {
            setCornerRadius(
                getDimension(
                    R.styleable.BorderedImageView_bordered_image_corner_radius,
                    0f
                )
            )
            setBorderDrawable(
                getResourceId(
                    R.styleable.BorderedImageView_bordered_image_border_drawable,
                    0
                )
            )
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Clipping before super.onDraw cuts the image corners. The border is drawn afterwards so
        // it sits above the image, and it is clipped by the same path.
        canvas.clipPath(cornersPath)
        super.onDraw(canvas)
        borderDrawable.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(0F, 0F, width.toFloat(), height.toFloat()),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        // The drawable paints within its bounds, so they must match the view size or the border
        // would be misplaced.
        borderDrawable.setBounds(0, 0, w, h)
    }

    fun setCornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
        invalidate()
    }

    fun setBorderDrawable(@DrawableRes drawableRes: Int) {
        // Any resource that cannot be loaded, or that is not a StateListDrawable, ends in the run
        // branch below.
        context.getDrawableOrNull(drawableRes)?.let { it as? StateListDrawable }?.let {
            borderDrawable = it
        } ?: run {
            // In case of error when substituting resource we need to at least create [StateListDrawable] object.
            borderDrawable = StateListDrawable()
        }
        requestLayout()
    }
}
