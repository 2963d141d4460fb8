/*
 * Adds spacing around items of a linear RecyclerView. The leading edge along the scroll axis is
 * padded only for adapter position 0, so gaps between items come from right or bottom alone.
 * Example: horizontal with left 16 and right 8 gives item 0 left 16 and right 8, and item 1 left 0
 * and right 8.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class RecyclerViewLinearOffsetDecoration(
    private val offset: Offset,
    @RecyclerView.Orientation private val orientation: Int = RecyclerView.HORIZONTAL
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // This can be NO_POSITION (-1) for a view being removed, which is then not treated as
        // first.
        val position = parent.getChildAdapterPosition(view)

        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                if (position == 0) {
                    outRect.left = offset.left
                }
                outRect.top = offset.top
            }
            RecyclerView.VERTICAL -> {
                if (position == 0) {
                    outRect.top = offset.top
                }
                outRect.left = offset.left
            }
            else -> {
                Log.w("OffsetDecoration", "Unknown orientation = $orientation")
                // Returning here leaves outRect unchanged, so unknown orientations get no spacing.
                return
            }
        }

        outRect.right = offset.right
        outRect.bottom = offset.bottom
    }
}
