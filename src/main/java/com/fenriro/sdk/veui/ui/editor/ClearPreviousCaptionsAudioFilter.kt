package com.fenriro.sdk.veui.ui.editor

import java.io.File

/**
 * Matches when the file name starts with "caption_" and ends with "m4a"; no dot is required
 * before the extension.
 */
internal object ClearPreviousCaptionsAudioFilter : (File) -> Boolean {
    override fun invoke(it: File): Boolean {
        val name = it.name
        return name.endsWith("m4a") && name.startsWith("caption_")
    }
}
