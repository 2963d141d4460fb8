package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The preview's answer: [isSelected] is true when the user pressed select/unselect, so the item's
 * selection changes; false when the preview was just closed.
 */
@Parcelize
data class PreviewResult(
    val isSelected: Boolean,
    val uri: Uri
) : Parcelable {
    val selectionChanged: Boolean get() = isSelected
}
