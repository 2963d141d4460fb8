/*
 * Adds a horizontal inset to grid items. Items in the first column get a left margin and all other
 * items get a right margin. For example, with columns = 2 and margin = 16, positions 0 and 2 get
 * left = 16, while positions 1 and 3 get right = 16.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemDecorator(
    private val margin: Int,
    private val columns: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // A layout position that divides evenly by columns marks the start of a row.
        if (parent.getChildLayoutPosition(view) % columns == 0) {
            outRect.left = margin
        } else {
            outRect.right = margin
        }
    }
}
