/*
 * Holds a text string, the area it targets, and a packed color Int.
 */
package com.fenriro.sdk.core.params

data class TextOnMaskInfo(
    val area: String,
    val text: String,
    val color: Int
)
