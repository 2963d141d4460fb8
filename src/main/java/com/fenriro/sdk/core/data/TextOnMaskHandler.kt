package com.fenriro.sdk.core.data

import androidx.annotation.ColorInt

/**
 * Puts text on the AR mask that supports it.
 */
interface TextOnMaskHandler {
    fun applyText(text: String, @ColorInt textColor: Int)
}
