/*
 * Turns a download error event into a snackbar on the editor parent view; the payload type T is
 * ignored, and only whether content is returned matters.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * An observer for recommended sound media file download error
 * @see EditorFragment.observeRecommendedSoundsData
 */
internal class ObserveRecommendedSoundsDownloadError<T>(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : Observer<Event<out T>?> {
    override fun onChanged(value: Event<out T>?) {
        // Null events and events that return null content show nothing.
        value?.contentIfNotHandled?.let {
            showSnackbar(binding.editorParentView, fragment.getString(R.string.downloading_error))
        }
    }
}
