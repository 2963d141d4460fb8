/*
 * Lets the user reorder a RecyclerView's items by long-press dragging them left or right, with
 * swiping turned off. The ActionCallback decides whether a drag may start and receives each move
 * from one adapter position to another. It is also told to mark the item selected when a drag
 * starts, and unselected when the drag view is cleared.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DraggableVideoThumbCallback(
    private val actionCallback: ActionCallback
) : ItemTouchHelper.Callback() {

    interface ActionCallback {
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun changeSelection(position: Int, selected: Boolean)
        fun isDraggingAllowed(): Boolean
    }

    override fun isLongPressDragEnabled() = true

    override fun isItemViewSwipeEnabled() = false

    /**
     * Returning 0 when dragging is not allowed stops the item from being picked up at all. When
     * dragging is allowed, only the left and right drag directions are given, and no swipe
     * directions.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        if (actionCallback.isDraggingAllowed()) {
            makeMovementFlags(
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else {
            0
        }

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView,
        viewSize: Int,
        viewSizeOutOfBounds: Int,
        totalSize: Int,
        msSinceStartScroll: Long
    ): Int =
        if (viewSizeOutOfBounds > 0) {
            SCROLL_SPEED
        } else {
            -SCROLL_SPEED * 2
        }

    /**
     * Runs when the interaction ends, so the item is unselected before the default cleanup resets
     * its view.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        actionCallback.changeSelection(viewHolder.absoluteAdapterPosition, false)
        super.clearView(recyclerView, viewHolder)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Only a real drag start (a non-idle state with a holder) marks the item selected. The
        // idle call after a drop passes a null holder and leaves unselecting to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            actionCallback.changeSelection(viewHolder.absoluteAdapterPosition, true)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val sourceIdx = source.absoluteAdapterPosition
        val targetIdx = target.absoluteAdapterPosition
        // A move is accepted only between items of the same view type at different positions.
        // Returning true tells ItemTouchHelper the move happened, so onItemMoved must have updated
        // the adapter by then.
        val canMove = source.itemViewType == target.itemViewType
                && sourceIdx != targetIdx
        if (canMove) {
            actionCallback.onItemMoved(sourceIdx, targetIdx)
        }
        return canMove
    }

    /**
     * Left empty because swiping is disabled above.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // do nothing
    }

    companion object {
        private const val SCROLL_SPEED = 10
    }
}
