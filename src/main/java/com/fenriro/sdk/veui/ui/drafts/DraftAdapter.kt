/*
 * Displays drafts in a RecyclerView, one row per draft with a thumbnail, a generated name and a
 * duration. ListAdapter diffs each submitted list with DIFF_CALLBACK, and the creation timestamp
 * serves as both diff identity and stable item id. onBind stores the bound draft in itemView.tag.
 * Click listeners are attached once per holder and read that tag back, so clicks before the first
 * bind do nothing. Thumbnail clicks go to onItemClicked, and option clicks go to onOptionsClicked
 * along with the button view.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.ItemDraftBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Draft>() {
    // Drafts with the same creationTimestampMs count as one item, so an edited draft is rebound in
    // place rather than removed and reinserted.
    override fun areItemsTheSame(oldItem: Draft, newItem: Draft): Boolean =
        oldItem.creationTimestampMs == newItem.creationTimestampMs

    // Any difference reported by Draft's equals causes the row to be rebound.
    override fun areContentsTheSame(oldItem: Draft, newItem: Draft): Boolean =
        oldItem == newItem
}

internal class DraftAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val draftNameProvider: DraftNameGenerator,
    val onItemClicked: (Draft) -> Unit,
    val onOptionsClicked: (Draft, View) -> Unit,
) : ListAdapter<Draft, AbstractViewHolder<Draft>>(DIFF_CALLBACK) {

    init {
        // This is set in init, before any RecyclerView observes the adapter, because
        // RecyclerView.Adapter refuses to change this setting once observers are registered.
        this.setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Uses the same timestamp as areItemsTheSame so item ids and diff identity agree, which
        // means two drafts created in the same millisecond would share an id.
        return getItem(position)?.creationTimestampMs ?: -1
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<Draft>, position: Int) {
        holder.onBind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Draft> {
        val binding = ItemDraftBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DraftViewHolder(binding)
    }

    inner class DraftViewHolder(
        private val viewBinding: ItemDraftBinding,
    ) : AbstractViewHolder<Draft>(viewBinding.root) {

        init {
            viewBinding.run {
                // The holder is reused for many drafts, so the click handler reads the current
                // draft from the tag at click time instead of capturing one.
                draftItemThumbnailImage.setOneFirePerIntervalClickListener {
                    val data =
                        itemView.tag as? Draft ?: return@setOneFirePerIntervalClickListener
                    onItemClicked(data)
                }
                draftOptionsButton.setOneFirePerIntervalClickListener {
                    val data = itemView.tag as? Draft ?: return@setOneFirePerIntervalClickListener
                    // it is the options button, handed on so the caller can anchor a popup to it.
                    onOptionsClicked(data, it)
                }
            }
        }

        override fun onBind(data: Draft) {
            imageLoader.loadThumbnail(
                view = viewBinding.draftItemThumbnailImage,
                uri = data.preview.uri,
                errorPlaceholderRes = R.drawable.bg_image_placeholder_error
            )
            // Rotates the image view by the preview's angle, for example 90 rotates it a quarter
            // turn.
            viewBinding.draftItemThumbnailImage.rotation = data.preview.rotation.angle.toFloat()

            viewBinding.draftNameText.text =
                draftNameProvider.provide(data.sameDayIndex, data.creationTimestampMs)

            // A zero or negative duration shows empty text, which also clears text left over from
            // a previously bound draft when the holder is recycled.
            viewBinding.draftDurationText.text = if(data.durationMs > 0) {
                durationFormatter.format(data.durationMs)
            } else {
                ""
            }

            // The tag is set last and is what the click listeners read.
            itemView.tag = data
        }
    }
}
