/*
 * Shows genre categories as grid cells. ListAdapter compares each submitted list with
 * CategoryItemDiffCallback, onCreateViewHolder inflates a cell binding, and GenreViewHolder.onBind
 * fills in the title, wires a tap to actionCallback.onOpenGenre and loads a scaled cover through
 * imageLoader. Every cell reports VIEW_TYPE_GENRE, which HomeRecyclerItemDecorator reads to choose
 * the horizontal spacing.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.CategoryItemDiffCallback
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData.Category
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryGenreCellBinding
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class GenresAdapter(
    private val imageLoader: ImageLoader,
    val actionCallback: MusicLibraryActionCallback
) : ListAdapter<Category, GenresAdapter.GenreViewHolder>(CategoryItemDiffCallback()) {

    companion object {
        /**
         * Public so the item decorator can recognise genre cells; 33 does not clash with the
         * header adapter's types 11 to 13.
         */
        const val VIEW_TYPE_GENRE = 33
        /**
         * Size passed to buildScaledPreviewUri when the cover address is built.
         */
        private const val COVER_SIZE = 128
    }

    /**
     * A null URL is passed on unchanged; the genre placeholder background and the default genre
     * icon are handed to imageLoader as the two fallback drawables.
     */
    private fun loadGenreCover(view: ImageView, imageUrl: String?) {
        val imageUri = buildScaledPreviewUri(imageUrl, COVER_SIZE)
        imageLoader.loadImage(
            view,
            imageUri,
            R.drawable.bg_music_library_genre_placeholder,
            R.drawable.ic_music_library_genre_default,
            true
        )
    }

    /**
     * Every position returns the same type, so all cells share one kind of view holder.
     */
    override fun getItemViewType(position: Int): Int = VIEW_TYPE_GENRE

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val binding = ItemMusicLibraryGenreCellBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GenreViewHolder(binding)
    }

    inner class GenreViewHolder(private val binding: ItemMusicLibraryGenreCellBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The click listener is set again on each bind so the lambda captures the category now
         * shown, and a recycled holder never opens the genre it showed before.
         */
        fun onBind(data: Category) {
            binding.apply {
                genreTitle.text = data.trackCategory.title
                root.setOneFirePerIntervalClickListener {
                    actionCallback.onOpenGenre(data.trackCategory)
                }
                loadGenreCover(this.genreCover, data.trackCategory.imageUrl)
            }
        }
    }

}
