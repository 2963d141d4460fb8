/*
 * Maps a quiz option to domain QuizData and drops the placeholder flag.
 */
@file:JvmName("QuizParamsKt")

package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.QuizData

internal fun QuizParams.toQuizData() = QuizData(id, text, isSelected)
