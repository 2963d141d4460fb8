/*
 * Shows stickers in a RecyclerView from StickerStatus items passed in through submitList. Each
 * Success item becomes a square ImageView, sized by itemSize, that loads its preview GIF through
 * the image loader. InProgress becomes a plain progress cell that never needs binding. Clicking a
 * sticker builds creation params from the clicked view, whose tags onBind fills, and passes them
 * to the callback.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.getLayoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

internal class EditorStickersAdapter(
    private val imageLoader: ImageLoader,
    private val onStickerClickCallback: (StickerEffectCreationParams) -> Unit,
) : ListAdapter<StickerStatus, AbstractViewHolder<*>>(DIFF_CALLBACK) {

    /**
     * One listener is shared by every sticker view, and StickerEffectCreationParams.create is
     * handed the clicked view itself.
     */
    private val onClickListener = View.OnClickListener { view ->
        onStickerClickCallback(StickerEffectCreationParams.create(view))
    }
    /**
     * Width and height in pixels for new sticker cells. Set it before cells are created: the
     * default 0 gives 0x0 cells, and later changes only affect holders created afterwards.
     */
    var itemSize: Int = 0

    override fun getItemViewType(position: Int): Int {
        return when (currentList[position]) {
            is StickerStatus.Success -> VIEW_TYPE_GIF
            is StickerStatus.InProgress -> VIEW_TYPE_PROGRESS
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Only sticker cells are bound, and progress cells show static content, so
        // ProgressViewHolder.onBind is never reached from here.
        if (holder is EditorStickersAdapter.StickerViewHolder) {
            holder.onBind(currentList[position] as StickerStatus.Success)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> =
        when (viewType) {
            VIEW_TYPE_GIF ->
                StickerViewHolder(
                    parent.context.getLayoutInflater()
                        .inflate(R.layout.item_editor_sticker, parent, false).apply {
                            layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
                        } as ImageView
                )

            VIEW_TYPE_PROGRESS -> ProgressViewHolder(
                parent.context.getLayoutInflater()
                    .inflate(R.layout.item_editor_gif_progress, parent, false)
            )

            else -> throw IllegalArgumentException("Unknown view type of sticker view holder")
        }

    inner class StickerViewHolder(view: View) : AbstractViewHolder<StickerStatus.Success>(view) {
        override fun onBind(data: StickerStatus.Success) {
            with(itemView as ImageView) {
                // Holders are reused, so both tags are cleared and the placeholder is shown first.
                // Until the new GIF's callback runs, the view carries no resource or sticker from
                // a previous item.
                setTag(R.id.tag_editor_sticker_resource, null)
                setTag(R.id.tag_editor_sticker_data, null)
                setImageResource(R.drawable.ic_gif_placeholder)
                imageLoader.loadGif(
                    this,
                    Uri.parse(data.sticker.previewUrl),
                ) {
                    // These tags are set from the loader's callback, which pairs the loaded
                    // resource with this item's own sticker.
                    setTag(R.id.tag_editor_sticker_resource, it)
                    setTag(R.id.tag_editor_sticker_data, data.sticker)
                }
                setOnClickListener(onClickListener)
            }
        }
    }

    class ProgressViewHolder(view: View) : AbstractViewHolder<Void>(view) {
        override fun onBind(data: Void) {
            // do nothing
        }
    }

    companion object {
        internal const val VIEW_TYPE_GIF = 1
        internal const val VIEW_TYPE_PROGRESS = 3
    }
}
