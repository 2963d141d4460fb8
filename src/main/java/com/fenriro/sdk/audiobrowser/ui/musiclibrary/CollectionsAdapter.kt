/*
 * Shows music library categories as cells, each with a title and a rounded cover image, and opens
 * a category when its cell is clicked. As a ListAdapter it receives whole lists and uses
 * CategoryItemDiffCallback to work out which cells to update. On bind it asks the image loader for
 * a preview scaled to COVER_SIZE. Once that load succeeds or fails, the title colour switches to
 * the light collection colour.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.CategoryItemDiffCallback
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryCollectionCellBinding
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class CollectionsAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback,
) : ListAdapter<MusicLibraryData.Category, CollectionsAdapter.CollectionViewHolder>(
    CategoryItemDiffCallback()
) {

    /**
     * Every position reports VIEW_TYPE_COLLECTION, so all cells share one layout. COVER_SIZE is
     * the size passed when building the preview URI.
     */
    companion object {
        const val VIEW_TYPE_COLLECTION = 22
        private const val COVER_SIZE = 256
    }

    /**
     * Declared inner so the holder can use the adapter's image loader and action callback.
     */
    inner class CollectionViewHolder(
        private val binding: ItemMusicLibraryCollectionCellBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: MusicLibraryData.Category) = with(binding) {
            collectionName.text = data.trackCategory.title

            loadCollectionCover(
                view = collectionCover,
                imageUrl = data.trackCategory.imageUrl,
                cornerRadius = root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding)
            ) {
                collectionName.setTextColor(
                    root.resources.getColor(R.color.musicLibraryCollectionLight)
                )
            }

            // The click handler is set again on each bind, so a recycled cell always opens the
            // category it currently shows.
            root.setOneFirePerIntervalClickListener {
                actionCallback.onOpenCategory(data.trackCategory)
            }
        }
    }

    override fun getItemViewType(position: Int): Int = VIEW_TYPE_COLLECTION

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CollectionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemMusicLibraryCollectionCellBinding.inflate(
            layoutInflater,
            parent,
            false
        )
        return CollectionViewHolder(binding)
    }

    /**
     * Success and failure both run onResourceReady, so the caller's follow-up happens whether the
     * cover or the error drawable ends up shown. A null imageUrl is passed straight to
     * buildScaledPreviewUri.
     */
    private fun loadCollectionCover(
        view: ImageView,
        imageUrl: String?,
        cornerRadius: Int,
        onResourceReady: () -> Unit
    ) {
        imageLoader.loadThumbnail(
            view = view,
            uri = buildScaledPreviewUri(imageUrl, COVER_SIZE),
            placeholderRes = R.drawable.bg_music_library_collection_placeholder,
            errorPlaceholderRes = R.drawable.ic_music_library_collection_default,
            cornerRadiusPx = cornerRadius,
            onResourceReady = {
                onResourceReady()
            },
            onFailed = {
                onResourceReady()
            }
        )
    }
}
