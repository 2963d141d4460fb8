package com.fenriro.sdk.veui.domain

/**
 * One answer of a quiz sticker; [isSelected] marks the right one.
 */
data class QuizData(
    val id: Long,
    val text: String,
    val isSelected: Boolean
)
