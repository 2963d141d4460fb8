/*
 * Chooses the pixel text size of a poll answer field from the length of its text.
 */
@file:JvmName("PollViewKt")

package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.setTextSizePx

private const val ANSWER_LENGTH_BORDER = 4

internal fun applyTextSize(text: EditText, value: CharSequence?) {
    // "Yes" (3) gets the max size, "Maybe" (5) and null get the min.
    val textSizeRes = if (value != null && value.toString().length <= ANSWER_LENGTH_BORDER) {
        R.dimen.interaction_poll_max_text_size
    } else {
        R.dimen.interaction_poll_min_text_size
    }
    val textSize = text.context?.resources?.getDimensionPixelSize(textSizeRes) ?: 0
    text.setTextSizePx(textSize.toFloat())
}
