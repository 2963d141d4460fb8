/*
 * Draws a new bitmap on each call: a fixed line of white text on a translucent dark rounded box,
 * for use as the watermark image. Text size is in sp and padding in dp, both converted to pixels
 * with the display metrics of the context.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue

/**
 * The watermark of videos exported without a valid licence: a dark label saying so, sized for
 * the screen density of [context].
 */
class ExpiredTokenWatermarkProvider(private val context: Context) : WatermarkProvider {

    override fun getWatermarkBitmap(): Bitmap {
        val metrics = context.resources.displayMetrics
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics)
        }
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, metrics)
        val textWidth = paint.measureText(TEXT)
        val fontMetrics = paint.fontMetrics
        val textHeight = fontMetrics.descent - fontMetrics.ascent
        // The size is the text plus padding on both sides, cut to whole pixels and kept at least
        // 1, because createBitmap rejects a zero width or height.
        val width = (textWidth + 2 * padding).toInt().coerceAtLeast(1)
        val height = (textHeight + 2 * padding).toInt().coerceAtLeast(1)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BACKGROUND_COLOR }
        // The corner radius equals the padding.
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), padding, padding, background)
        // Ascent is negative, so padding - ascent puts the baseline where the tops of the glyphs
        // start just under the top padding.
        canvas.drawText(TEXT, padding, padding - fontMetrics.ascent, paint)
        return bitmap
    }

    private companion object {
        const val TEXT = "Video editor licence token expired"
        const val TEXT_SIZE_SP = 12f
        const val PADDING_DP = 4f
        val BACKGROUND_COLOR = Color.argb(0x99, 0, 0, 0)
    }
}
