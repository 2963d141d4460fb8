/*
 * Suspends while collecting the model's thumbnail flow, handing each emitted value to the
 * overlay's setThumbs.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal suspend fun observeThumbnails(
    model: EditorViewModel,
    binding: FragmentEditorBinding
) {
    model.thumbnailsBitmapData.collect {
        binding.editorOverlayView.setThumbs(it)
    }
}
