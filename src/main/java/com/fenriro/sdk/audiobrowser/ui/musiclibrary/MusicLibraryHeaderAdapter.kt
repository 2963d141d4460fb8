/*
 * Supplies one header row for a music library section. The headerViewType passed in is both the
 * row's view type and the key that picks the title in onBind, and HomeRecyclerItemDecorator uses
 * it to find collections and genres headers. The onViewAll callback is attached once per view
 * holder when it is created, while viewAllAvailable only shows or hides the button. When
 * useGridLayoutManager is set, the row is stretched across all columns of a staggered grid.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ViewMusicLibraryListHeaderBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class MusicLibraryHeaderAdapter(
    private val headerViewType: Int,
    private val viewAllAvailable: Boolean = true,
    private val useGridLayoutManager: Boolean = true,
    private val onViewAll: () -> Unit
) : RecyclerView.Adapter<MusicLibraryHeaderAdapter.HeaderViewHolder>() {

    companion object {
        /**
         * HomeRecyclerItemDecorator also reads these values to place header gaps and dividers.
         */
        const val VIEW_TYPE_POPULAR_HEADER = 11
        const val VIEW_TYPE_COLLECTIONS_HEADER = 12
        const val VIEW_TYPE_GENRES_HEADER = 13
    }

    class HeaderViewHolder(
        private val binding: ViewMusicLibraryListHeaderBinding,
        onViewAll: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set in init rather than in onBind because the callback stays the same for the whole
         * adapter, so a recycled holder keeps the right listener.
         */
        init {
            binding.viewAllButton.setOneFirePerIntervalClickListener { onViewAll() }
        }

        fun onBind(headerType: Int, viewAllAvailable: Boolean) {
            binding.apply {
                // Any type other than the three constants gets an empty title.
                headerText.text = when (headerType) {
                    VIEW_TYPE_COLLECTIONS_HEADER -> {
                        root.resources.getString(R.string.music_library_collections)
                    }
                    VIEW_TYPE_GENRES_HEADER -> {
                        root.resources.getString(R.string.music_library_genres)
                    }
                    VIEW_TYPE_POPULAR_HEADER -> {
                        root.resources.getString(R.string.music_library_popular)
                    }
                    else -> ""
                }
                // GONE rather than INVISIBLE, so a hidden button takes up no space.
                viewAllButton.visibility = if (viewAllAvailable) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * The adapter always holds exactly one row, the section header.
     */
    override fun getItemCount() = 1

    override fun getItemViewType(position: Int) = headerViewType

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        with(holder.itemView) {
            // The cast needs StaggeredGridLayoutManager layout params, so it is skipped when the
            // flag is false; full span keeps the header on its own line across every column.
            if (useGridLayoutManager) {
                (layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            }
        }
        holder.onBind(headerViewType, viewAllAvailable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ViewMusicLibraryListHeaderBinding.inflate(inflater, parent, false)
        return HeaderViewHolder(binding, onViewAll)
    }
}
