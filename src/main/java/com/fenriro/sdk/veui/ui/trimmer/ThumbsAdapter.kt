/*
 * Shows video ranges as checkable thumbnails through a ListAdapter. Each item shows an image
 * loaded from its source URI, rotated by the range's rotation angle, along with a formatted
 * playback duration and a border when checked. DIFF_CALLBACK matches items by media id. When the
 * checked flag differs, it passes the new item as a payload, and the payload bind path rebinds
 * from it; other changes fall back to a full bind. A click reports the holder's current adapter
 * position to onThumbClicked.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.databinding.ItemCheckableThumbBinding

internal class ThumbsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val onThumbClicked: (position: Int) -> Unit
) : ListAdapter<CheckableData<VideoRecordRange>, ThumbsAdapter.VideoThumbItemViewHolder>(DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    /**
     * The id is the uuid's hashCode widened to Long. It stays with an item as the list is
     * reordered and keys on the same media id as areItemsTheSame.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).data.mediaId.uuid.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoThumbItemViewHolder {
        val binding = ItemCheckableThumbBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoThumbItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoThumbItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.onBind(item)
    }

    /**
     * Merged updates can carry several payloads; only the first CheckableData one is bound. An
     * empty list, or one with no such entry, goes to the full bind.
     */
    override fun onBindViewHolder(holder: VideoThumbItemViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads
            .filterIsInstance<CheckableData<VideoRecordRange>>()
            .firstOrNull()

        if (payload != null) {
            holder.onBind(payload)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    internal inner class VideoThumbItemViewHolder(private val viewBinding: ItemCheckableThumbBinding) :
        AbstractViewHolder<CheckableData<VideoRecordRange>>(viewBinding.root) {

        override fun onBind(data: CheckableData<VideoRecordRange>) {
            with(viewBinding) {
                thumbImageView.drawBorder = data.checked
                (data.data).also { d ->
                    thumbDurationView.text = durationFormatter.format(d.providePlaybackDurationMs())
                    imageLoader.loadImage(thumbImageView, d.sourceUri)
                    thumbImageView.rotation = d.rotation.angle.toFloat()
                    // The listener is reinstalled on each bind and reads absoluteAdapterPosition
                    // at click time, so it reports the position after any reordering rather than
                    // the one at bind time.
                    thumbImageView.setOneFirePerIntervalClickListener { onThumbClicked(absoluteAdapterPosition) }
                }
            }
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<VideoRecordRange>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ) = oldItem.data.mediaId == newItem.data.mediaId

    override fun areContentsTheSame(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ) = oldItem == newItem

    override fun getChangePayload(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ): CheckableData<VideoRecordRange>? =
        if (oldItem.checked == newItem.checked) {
            null
        } else {
            newItem
        }
}
