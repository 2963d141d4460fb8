/*
 * Adds spacing and divider lines to the music library home list. getItemOffsets gives cells of
 * view type 22 or the genre type an outer margin on alternating sides, counted from the first item
 * of that type, and gives collections and genres headers a top gap. onDrawOver then draws a
 * full-width divider at the top edge of each visible header of those two kinds. View types are
 * always read from parent.adapter by adapter position.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R

class HomeRecyclerItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Its intrinsic height sets the thickness of each drawn divider.
     */
    private var divider: Drawable = context.resources
        .getDrawable(R.drawable.music_library_home_divider_drawable, context.theme)
    /**
     * Outer margin for two-column cells, applied to one side only.
     */
    private val extraSpacing: Int = context.resources.getDimensionPixelSize(
        R.dimen.music_library_featured_recycler_margin
    )

    /**
     * Top gap for collections and genres headers.
     */
    private val headerSpacing = context.resources.getDimensionPixelSize(
        R.dimen.music_library_featured_recycler_divider_margin
    )

    /**
     * Scans positions from 0 upward and returns the first one whose view type matches. It returns
     * -1 when there is no adapter or no match, and its cost grows with the item count on every
     * call.
     */
    private fun RecyclerView.getFirstViewTypePosition(viewType: Int): Int {
        adapter?.let {
            for (i in 0 until it.itemCount) {
                if (it.getItemViewType(i) == viewType) {
                    return i
                }
            }
        }
        return -1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // A view that is being removed or is not yet bound has no adapter position, so it gets no
        // offsets.
        if (position == RecyclerView.NO_POSITION) return
        val viewType = parent.adapter?.getItemViewType(position) ?: -1
        if (viewType == 22 || viewType == GenresAdapter.VIEW_TYPE_GENRE) {
            // Decides the side by parity relative to the first cell of this type, so the run's
            // first cell and every second one after it get the left margin. Example: genres begin
            // at position 5, so positions 5 and 7 get left = extraSpacing while 6 and 8 get right.
            // Counting from the start of the run keeps the columns correct even when the items
            // before it are odd in number.
            if (position % 2 == parent.getFirstViewTypePosition(viewType) % 2) {
                outRect.left = extraSpacing
            } else {
                outRect.right = extraSpacing
            }
        }

        // Popular headers get no top gap.
        if (viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_COLLECTIONS_HEADER || viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_GENRES_HEADER) {
            outRect.top = headerSpacing
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        canvas.save()
        val layoutManager = parent.layoutManager as StaggeredGridLayoutManager

        // Only the first span's entry is used, and an empty array falls back to 0.
        val firstVisible = layoutManager.findFirstVisibleItemPositions(null).firstOrNull() ?: 0
        val lastVisible = layoutManager.findLastVisibleItemPositions(null).firstOrNull() ?: 0
        // View types are read by adapter position and the view is then looked up; the safe call
        // skips positions that have no laid-out view.
        for (i in firstVisible..lastVisible) {
            val viewType = parent.adapter?.getItemViewType(i) ?: -1
            if (viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_COLLECTIONS_HEADER || viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_GENRES_HEADER) {
                layoutManager.findViewByPosition(i)?.apply {
                    // The divider starts at the header view's top and extends down by its
                    // intrinsic height across the parent's full width, so it is drawn over the
                    // header's upper edge.
                    val dividerTop = top
                    val dividerBottom = dividerTop + divider.intrinsicHeight
                    val dividerStart = 0
                    val dividerEnd = parent.width
                    divider.setBounds(
                        dividerStart,
                        dividerTop,
                        dividerEnd,
                        dividerBottom
                    )
                    divider.draw(canvas)
                }
            }
        }

        // Restores the canvas state saved above.
        canvas.restore()
    }
}
