/*
 * Shows the selected gallery resources as a row of thumbnails, each with a delete button and, for
 * videos, a duration label. onCreateViewHolder wires each holder to clickCallback.
 * onBindViewHolder hands the item at a position to ViewHolder.bind, which fills the label and
 * picks a thumbnail from the item's validation result. Tapping a holder's delete button passes the
 * item it last bound to clickCallback.
 */
package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemSelectedGalleryThumbnailBinding

class GallerySelectedItemsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit
) : ListAdapter<GalleryResource, GallerySelectedItemsAdapter.ViewHolder>(DIFF_CALLBACK) {

    inner class ViewHolder(
        private val binding: ItemSelectedGalleryThumbnailBinding,
        onItemClicked: (GalleryResource) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the last item passed to bind, and the listener set up once in init reads it at
         * click time, so a recycled holder reports its current item rather than an earlier one. It
         * is null until the first bind, and clicks before then do nothing.
         */
        var item: GalleryResource? = null

        init {
            binding.selectedDeleteButton.setOneFirePerIntervalClickListener {
                item?.let {
                    onItemClicked(it)
                }
            }
        }

        /**
         * Runs again each time the holder is recycled, so each branch sets the label's visibility
         * itself instead of relying on what an earlier item left.
         */
        fun bind(item: GalleryResource) {
            this.item = item
            when (item) {
                is ImageGalleryResource -> {
                    binding.selectedDurationLabelView.isVisible = false
                }
                is VideoGalleryResource -> {
                    binding.selectedDurationLabelView.isVisible = true
                    binding.selectedDurationLabelView.text =
                        durationFormatter.format(item.provideDuration())
                }
            }

            // A null result shows the neutral placeholder. VALID_FILE loads the real thumbnail
            // from sourceUri, with the error drawable as its failure image. Any other result shows
            // the error drawable at once.
            when (item.validationResult) {
                null -> {
                    binding.selectedThumbnailImageView.setImageResource(R.drawable.bg_image_placeholder)
                }
                MediaValidationResultType.VALID_FILE -> {
                    imageLoader.loadThumbnail(
                        binding.selectedThumbnailImageView,
                        item.sourceUri,
                        null,
                        com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                    )
                }
                else -> binding.selectedThumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
            }
        }
    }

    /**
     * Folds the thumb id's 128-bit UUID into one Long by XOR of its two halves. It returns NO_ID
     * when the item has no thumb id or that id has no uuid.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.provideThumbId()?.uuid?.let { uuid ->
            uuid.leastSignificantBits xor uuid.mostSignificantBits
        } ?: RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    /**
     * Inflates without attaching to parent, since RecyclerView adds the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ItemSelectedGalleryThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .let { binding ->
                ViewHolder(binding, clickCallback)
            }
}
