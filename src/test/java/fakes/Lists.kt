package fakes

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The item of this list at [position] as the list lays it out; where the list lays out none (it
 * was given no layout manager, or the item lies off the screen), its adapter makes and binds the
 * item as the list would, so the item is still pressed through its own views.
 */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)?.itemView
    ?: (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { adapter ->
        adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(position))
            .also { adapter.bindViewHolder(it, position) }.itemView
    }
