package com.fenriro.sdk.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextPaint
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Size of the bitmap that [multipleTextAsBitmap] draws [texts] into, as width to height. Each
 * line gets a box of its text height plus [textBgPadding] above and below, and the widest line
 * plus [iconWidth] and [textBgPadding] on both sides gives the width.
 */
fun calculateBitmapSize(
    textPaint: TextPaint,
    textBgPadding: Float,
    iconWidth: Int,
    texts: List<String>
): Pair<Float, Float> {
    val maxLineWidth = texts.maxOfOrNull { textPaint.measureText(it) } ?: 0F
    val width = maxLineWidth + iconWidth + 2 * textBgPadding
    val height = texts.size * lineBoxHeight(textPaint, textBgPadding)
    return width to height
}

/**
 * Draws text lines into a bitmap, one under the other, each aligned by [alignment] (a Gravity
 * value: START, CENTER or END). With [isTextFillBackground] every non-empty line sits on its own
 * box of [backgroundPaint] with corners of [textRadius]. When [textLink] is set, only the link is
 * drawn, on one line after a link icon in the text colour, and [texts] are ignored.
 */
fun Context.multipleTextAsBitmap(
    texts: List<String>,
    textLink: String?,
    textPaint: TextPaint,
    backgroundPaint: Paint,
    isTextFillBackground: Boolean,
    alignment: Int,
    textBgPadding: Float,
    textRadius: Float
): Bitmap {
    val lines = if (textLink != null) listOf(textLink) else texts
    val lineHeight = textPaint.fontMetrics.let { it.descent - it.ascent }

    // The link icon is as tall as the text, keeping its proportions.
    val linkIcon = textLink?.let { ContextCompat.getDrawable(this, R.drawable.ic_link_small)?.mutate() }
    val iconWidth = linkIcon?.let { icon ->
        if (icon.intrinsicHeight > 0) {
            (lineHeight * icon.intrinsicWidth / icon.intrinsicHeight).roundToInt()
        } else {
            lineHeight.roundToInt()
        }
    } ?: 0

    val (width, height) = calculateBitmapSize(textPaint, textBgPadding, iconWidth, lines)
    val bitmap = Bitmap.createBitmap(
        max(1, ceil(width).toInt()),
        max(1, ceil(height).toInt()),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    val boxHeight = lineBoxHeight(textPaint, textBgPadding)

    lines.forEachIndexed { index, line ->
        val contentWidth = textPaint.measureText(line) + iconWidth
        val boxWidth = contentWidth + 2 * textBgPadding
        val left = when (alignment) {
            Gravity.CENTER, Gravity.CENTER_HORIZONTAL -> (bitmap.width - boxWidth) / 2F
            Gravity.END, Gravity.RIGHT -> bitmap.width - boxWidth
            else -> 0F
        }
        val top = index * boxHeight

        if (isTextFillBackground && line.isNotBlank()) {
            canvas.drawRoundRect(left, top, left + boxWidth, top + boxHeight, textRadius, textRadius, backgroundPaint)
        }

        var textLeft = left + textBgPadding
        linkIcon?.let { icon ->
            val iconTop = (top + textBgPadding).roundToInt()
            icon.setBounds(textLeft.roundToInt(), iconTop, textLeft.roundToInt() + iconWidth, iconTop + lineHeight.roundToInt())
            icon.colorFilter = PorterDuffColorFilter(textPaint.color, PorterDuff.Mode.SRC_IN)
            icon.draw(canvas)
            textLeft += iconWidth
        }
        // The baseline sits the ascent below the top of the text area.
        canvas.drawText(line, textLeft, top + textBgPadding - textPaint.fontMetrics.ascent, textPaint)
    }
    return bitmap
}

/**
 * Same as the extension form, for call sites that pass the context as an argument.
 */
@JvmName("multipleTextAsBitmapOf")
fun multipleTextAsBitmap(
    context: Context,
    texts: List<String>,
    textLink: String?,
    textPaint: TextPaint,
    backgroundPaint: Paint,
    isTextFillBackground: Boolean,
    alignment: Int,
    textBgPadding: Float,
    textRadius: Float
): Bitmap = context.multipleTextAsBitmap(
    texts, textLink, textPaint, backgroundPaint, isTextFillBackground, alignment, textBgPadding, textRadius
)

private fun lineBoxHeight(textPaint: TextPaint, textBgPadding: Float): Float =
    textPaint.fontMetrics.let { it.descent - it.ascent } + 2 * textBgPadding
