/*
 * Shows a single footer row, at position 0, while the state is LoadMore or Loading, and no row
 * otherwise. Callers assign placeholderState. Its setter works out whether the row appears,
 * disappears or changes, then sends the matching RecyclerView notification. getItemCount and
 * onBindViewHolder read the same property. Each view holder receives the onLoadMore callback when
 * it is created and runs it when its load-more view is clicked.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemLoadMoreBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class ReposLoadStateAdapter(
    private val onLoadMore: () -> Unit
) : RecyclerView.Adapter<ReposLoadStateAdapter.ReposLoadStateViewHolder>() {

    /**
     * Assigning an equal state does nothing. Otherwise, Idle to Loading notifies an insert at 0,
     * LoadMore to Idle notifies a removal, and Loading to LoadMore notifies a change so the row is
     * rebound. Two states that both hide the row send no notification.
     */
    var placeholderState: PlaceholderState = PlaceholderState.Idle
        set(loadState) {
            if (field != loadState) {
                val oldItem = displayLoadStateAsItem(field)
                val newItem = displayLoadStateAsItem(loadState)

                if (oldItem && !newItem) {
                    notifyItemRemoved(0)
                } else if (newItem && !oldItem) {
                    notifyItemInserted(0)
                } else if (oldItem && newItem) {
                    notifyItemChanged(0)
                }

                field = loadState
            }
        }

    /**
     * Only LoadMore and Loading take up a row. This decides both the item count and which
     * notification the setter sends.
     */
    private fun displayLoadStateAsItem(loadState: PlaceholderState): Boolean {
        return loadState is PlaceholderState.LoadMore || loadState is PlaceholderState.Loading
    }

    class ReposLoadStateViewHolder(
        val binding: ItemLoadMoreBinding,
        onLoadMore: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The click listener is attached once, when the holder is created, not on every bind.
         */
        init {
            with(binding) {
                loadMore.setOneFirePerIntervalClickListener { onLoadMore() }
            }
        }

        /**
         * Loading shows only the progress bar, LoadMore shows only the button, and Idle hides
         * both.
         */
        fun bind(item: PlaceholderState) = with(binding) {
            when (item) {
                PlaceholderState.Loading -> {
                    loadMore.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                }

                is PlaceholderState.LoadMore -> {
                    loadMore.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }

                PlaceholderState.Idle -> {
                    loadMore.visibility = View.GONE
                    progressBar.visibility = View.GONE
                }

                else -> {}
            }
        }
    }

    override fun getItemCount(): Int =
        if (displayLoadStateAsItem(placeholderState)) 1 else 0

    /**
     * Every row uses the same layout, so its resource id serves as the only view type.
     */
    override fun getItemViewType(position: Int): Int = R.layout.item_load_more

    override fun onBindViewHolder(holder: ReposLoadStateViewHolder, position: Int) {
        holder.bind(placeholderState)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ReposLoadStateViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemLoadMoreBinding.inflate(layoutInflater, parent, false)
        return ReposLoadStateViewHolder(binding, onLoadMore)
    }
}
