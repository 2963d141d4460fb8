package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorInt

/**
 * Gives each effect a colour of its own on the timeline.
 */
interface ColorGenerator {
    @ColorInt
    fun generateColor(key: String): Int
}
