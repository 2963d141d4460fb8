package com.fenriro.sdk.veui.ui.editor

import java.io.File

/**
 * Matches when the whole path string starts with "caption_" and ends with "m4a"; no dot is
 * required before the extension.
 */
internal object ClearPreviousCaptionsAudioFilter : (File) -> Boolean {
    override fun invoke(it: File): Boolean {
        val path = it.toString()
        return path.endsWith("m4a") && path.startsWith("caption_")
    }
}
