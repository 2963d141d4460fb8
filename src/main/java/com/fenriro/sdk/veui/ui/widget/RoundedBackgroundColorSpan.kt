package com.fenriro.sdk.veui.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Fills the background of each line of a text in [color], as wide as the line's text plus
 * [padding] on each side, with corners rounded by [radius]. Empty lines get no background.
 */
class RoundedBackgroundColorSpan(
    @ColorInt private val color: Int,
    private val textView: TextView,
    private val radius: Float,
    private val padding: Float
) : LineBackgroundSpan {

    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun drawBackground(
        canvas: Canvas,
        p: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int
    ) {
        val layout = textView.layout ?: return
        if (text.subSequence(start, end).isBlank()) return
        rect.set(
            layout.getLineLeft(lineNumber) - padding,
            top.toFloat(),
            layout.getLineRight(lineNumber) + padding,
            bottom.toFloat()
        )
        paint.color = color
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
