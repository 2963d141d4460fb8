/*
 * Holds one quiz option's id, text, selection flag and placeholder flag.
 */
package com.fenriro.sdk.veui.ui.interaction

data class QuizParams(
    val id: Long,
    var text: String,
    var isSelected: Boolean = false,
    var isPlaceholder: Boolean = false,
)
