/*
 * Lists caption languages, each pairing a locale code with a string resource for its display name.
 */
package com.fenriro.sdk.veui.captions

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * Named arguments let entries give code before resId, despite the constructor's order.
 */
enum class CaptionsLanguage(@StringRes val resId: Int, val code: String) {
    ENGLISH(code = "en-US", resId = R.string.language_english),
    MANDARIN(code = "zh-CN", resId = R.string.language_mandarin),
    PORTUGUESE(code = "pt-BR", resId = R.string.language_portuguese),
    SPANISH(code = "es-US", resId = R.string.language_spanish)
}
