/*
 * Lists albums as rows with a title, an item count and a thumbnail, and passes a tapped row's
 * Album to onAlbumClickedCallback. Submitted lists are diffed with DIFF_CALLBACK, and
 * onBindViewHolder passes each Album to AlbumViewHolder.bind, which sets the text, the click
 * listener and the thumbnail.
 */
package com.fenriro.sdk.gallery.ui.album

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.databinding.ItemAlbumBinding

private val DIFF_CALLBACK =
    object : DiffUtil.ItemCallback<Album>() {
        // This is an identity check: old and new lists only share a row when they hold the same
        // Album instance. An equal but newly built Album is diffed as a removal plus an insertion.
        override fun areItemsTheSame(oldItem: Album, newItem: Album): Boolean {
            return oldItem === newItem
        }

        // Reached only for pairs that passed the identity check, and compares them with Album's
        // equals.
        override fun areContentsTheSame(oldItem: Album, newItem: Album): Boolean {
            return oldItem == newItem
        }
    }

class AlbumAdapter(
    private val imageLoader: ImageLoader,
    private val onAlbumClickedCallback: (Album) -> Unit
) : ListAdapter<Album, AlbumAdapter.AlbumViewHolder>(DIFF_CALLBACK) {

    init {
        // Stable ids are off, so RecyclerView matches rows by position and diff results.
        setHasStableIds(false)
    }

    inner class AlbumViewHolder(private val viewBinding: ItemAlbumBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        private fun getFormattedItemsCount(album: Album): String {
            return album.itemsCount.toString()
        }

        fun bind(album: Album) {
            viewBinding.run {
                // An empty title falls back to the localized untitled string.
                val title = album.title.ifEmpty {
                    root.context.getString(R.string.gallery_album_untitled)
                }
                albumItemTitleView.text = title

                val countText = getFormattedItemsCount(album)
                albumItemImagesCountView.text = countText

                // Set again on each bind so the listener captures the album now shown, not one
                // from before recycling.
                root.setOnClickListener {
                    onAlbumClickedCallback(album)
                }

                // Only VALID_FILE albums load from sourceUri. A null or any other result shows the
                // error drawable.
                if(album.validationResult == MediaValidationResultType.VALID_FILE) {
                    imageLoader.loadImage(
                            albumItemThumbnailView,
                            album.sourceUri,
                            null,
                            com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                    )
                } else {
                    albumItemThumbnailView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return ItemAlbumBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
            AlbumViewHolder(this)
        }
    }
}
