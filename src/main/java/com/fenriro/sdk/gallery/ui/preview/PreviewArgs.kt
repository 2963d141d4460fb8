package com.fenriro.sdk.gallery.ui.preview

import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import android.util.Size
import kotlinx.parcelize.Parcelize

/**
 * What the full-screen preview shows, and where its tile was on screen.
 *
 * @param requestKey the fragment result key the preview answers under
 * @param isSelected whether the item is selected now
 * @param viewRect the tile's position on screen, where the preview grows from
 */
@Parcelize
data class PreviewArgs(
    val requestKey: String,
    val isSelected: Boolean,
    val uri: Uri,
    val mediaSize: Size,
    val isVideo: Boolean,
    val viewRect: Rect
) : Parcelable {
    val thumbPos: Rect get() = viewRect
}
