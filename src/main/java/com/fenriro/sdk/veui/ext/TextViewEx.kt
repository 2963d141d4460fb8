package com.fenriro.sdk.veui.ext

import android.graphics.Color
import android.text.Editable
import android.text.Layout
import android.text.Spanned
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.widget.RoundedBackgroundColorSpan

/**
 * Get layout alignment of TextView depends on textAlignment or gravity attributes properties
 */
fun TextView.getLayoutAlignment(): Layout.Alignment {
    val textAlignment = getTextAlignment()
    when(textAlignment) {
        // Start and any other alignment is default
        TextView.TEXT_ALIGNMENT_TEXT_START -> return Layout.Alignment.ALIGN_NORMAL
        TextView.TEXT_ALIGNMENT_TEXT_END -> return Layout.Alignment.ALIGN_OPPOSITE
        TextView.TEXT_ALIGNMENT_CENTER -> return Layout.Alignment.ALIGN_CENTER
        // Only the horizontal part of gravity is compared against START, END or CENTER_HORIZONTAL.
        // Other horizontal values fall through to ALIGN_NORMAL.
        TextView.TEXT_ALIGNMENT_GRAVITY -> {
            when(gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                // Start is default
                Gravity.CENTER_HORIZONTAL -> return Layout.Alignment.ALIGN_CENTER
                Gravity.START -> return Layout.Alignment.ALIGN_NORMAL
                Gravity.END -> return Layout.Alignment.ALIGN_OPPOSITE
            }
        }
    }
    return Layout.Alignment.ALIGN_NORMAL
}

/**
 * Covers the whole text, so every span of type T is removed, wherever it sits.
 */
inline fun <reified T: Any>Editable.removeAllSpans() {
    getSpans(0, length, T::class.java).forEach { removeSpan(it) }
}

fun EditText.setTextBackgroundColor(
    @ColorRes
    colorRes: Int,
    radius: Float,
    padding: Float,
) {
    val color = ContextCompat.getColor(context, colorRes)
    val hlSpan = RoundedBackgroundColorSpan(color, this, radius, padding)

    // Removing the old span first keeps only one rounded background on the text.
    text.apply {
        // remove existing span
        removeAllSpans<RoundedBackgroundColorSpan>()
        // add new span
        setSpan(hlSpan, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    setShadowLayer(radius, 0f, 0f, Color.TRANSPARENT)
}

fun TextView.setTextSizePx(size: Float) {
    // Skips the call when the size already matches, avoiding a needless relayout.
    if (textSize != size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
