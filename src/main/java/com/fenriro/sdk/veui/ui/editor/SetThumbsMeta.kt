/*
 * Passes the ResultVideoThumbsMeta from ThumbCollectorThread to the overlay's setThumbsMeta,
 * without reading or altering any of its fields.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetThumbsMeta(private val binding: FragmentEditorBinding) :
    ((ThumbCollectorThread.ResultVideoThumbsMeta) -> Unit) {
    override fun invoke(it: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorOverlayView.setThumbsMeta(it)
    }
}
