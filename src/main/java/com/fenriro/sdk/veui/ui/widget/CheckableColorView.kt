/*
 * Draws a color swatch: an oval filled with a solid color or a gradient, inset by a padding
 * dimension. A theme-supplied state-list drawable covers the whole view on top and switches to its
 * activated look when the view is activated.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View

import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

class CheckableColorView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, set, defStyle) {
    private val colorInternal = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }
    /**
     * color and colors both write to the same oval drawable, so whichever was set last is shown.
     */
    var color: Int = 0
        set(value) {
            field = value
            colorInternal.setColor(value)
        }
    var colors: IntArray = intArrayOf(Color.WHITE)
        set(value) {
            field = value
            colorInternal.colors = value
        }
    private val colorPadding =
        resources.getDimensionPixelSize(R.dimen.editor_text_color_padding)
    /**
     * Null when the themed drawable is not a StateListDrawable; then only the oval is drawn.
     */
    private val colorCheckableBackground =
        context.getDrawable(context.getResIdFromAttr(R.attr.editorTextColorItemBackground)) as? StateListDrawable

    override fun onDraw(canvas: Canvas) {
        colorInternal.draw(canvas)
        colorCheckableBackground?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        colorInternal.setBounds(
            colorPadding,
            colorPadding,
            w - colorPadding,
            h - colorPadding
        )
        colorCheckableBackground?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // An empty state array selects the drawable's default state.
        colorCheckableBackground?.state = if (activated) {
            intArrayOf(android.R.attr.state_activated)
        } else {
            intArrayOf()
        }
        invalidate()
    }

}
