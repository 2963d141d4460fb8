package com.fenriro.sdk.veui.ui

/**
 * Spacing around a list item, in pixels.
 */
data class Offset(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
