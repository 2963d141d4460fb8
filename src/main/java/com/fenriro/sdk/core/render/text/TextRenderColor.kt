/*
 * Holds an RGBA color as floats; components returns them in that order.
 */
package com.fenriro.sdk.core.render.text

data class TextRenderColor(
    val red: Float,
    val green: Float,
    val blue: Float,
    val alpha: Float,
) {
    val components
        get() = floatArrayOf(red, green, blue, alpha)
}
