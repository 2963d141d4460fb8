/*
 * Draws a round color swatch with a selector drawable layered over it, so the view can act as a
 * checkable color choice. Setting color or colors updates the oval's fill. Activation switches the
 * selector's state to show or clear its activated look. Size changes inset the oval by a margin,
 * while the selector covers the whole view.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import app.resource.ColorResources
import com.fenriro.sdk.veui.R

internal class CaptionsCheckableColorView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var color: Int = 0
        set(value) {
            field = value
            // A solid fill here replaces any gradient set through colors, and the reverse;
            // whichever setter ran last wins.
            shapeDrawable.setColor(value)
        }

    var colors: IntArray = intArrayOf(Color.WHITE)
        set(value) {
            field = value
            shapeDrawable.setColors(value)
        }

    private val shapeDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }

    private val stateDrawable = context.getDrawable(ColorResources.checkableColorSelector) as? StateListDrawable

    // The oval is drawn first so the selector outline lands on top of it.
    override fun onDraw(canvas: Canvas) {
        shapeDrawable.draw(canvas)
        stateDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val margin = resources.getDimension(R.dimen.captions_color_selector_margin).toInt()
        // With a 100-pixel view and a 10-pixel margin, the oval spans 10 to 90 on each axis, an
        // 80-pixel circle.
        shapeDrawable.setBounds(margin, margin, w - margin, h - margin)
        stateDrawable?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        stateDrawable?.state = when (activated) {
            true -> intArrayOf(android.R.attr.state_activated)
            // An empty state set returns the selector to its default look.
            false -> intArrayOf()
        }
        invalidate()
    }
}
