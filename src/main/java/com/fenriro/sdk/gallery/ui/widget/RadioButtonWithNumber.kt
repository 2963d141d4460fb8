package com.fenriro.sdk.gallery.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * The selection mark of a gallery tile: checked when the item is selected, with the item's place
 * in the selection written on it.
 */
class RadioButtonWithNumber @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    private var serialNumber: String = ""

    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, NUMBER_TEXT_SIZE_SP, resources.displayMetrics
        )
    }

    /** The number shown while checked; empty shows none. */
    fun setSerialNumber(number: String) {
        serialNumber = number
    }

    fun updateCheckedState(checked: Boolean) {
        isChecked = checked
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isChecked && serialNumber.isNotEmpty()) {
            val y = height / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f
            canvas.drawText(serialNumber, width / 2f, y, numberPaint)
        }
    }

    private companion object {
        const val NUMBER_TEXT_SIZE_SP = 12f
    }
}
