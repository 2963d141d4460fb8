/*
 * Shows text style choices as image tiles in a RecyclerView and sends the tapped item back through
 * clickListener. submitList diffs the new list against the old one on a background thread using
 * the callback below. It matches rows by style id and rebinds those whose item changed.
 */
package app.texteditor

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ImageItemBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.effects.ve.R

/**
 * Lists the text styles of the chosen group as previews, the checked one selected, and reports clicks
 * on a style. None shows the empty preview.
 */
internal class TextTypeAdapter(
    private val clickListener: (item: CheckableData<TextStyleType>) -> Unit
) : ListAdapter<CheckableData<TextStyleType>, TextTypeAdapter.TextTypeViewHolder>(TextTypeDiffCallback()) {

    /**
     * Each row inflates its own ImageItemBinding without attaching it; RecyclerView adds the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder =
        TextTypeViewHolder(ImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class TextTypeViewHolder(
        private val binding: ImageItemBinding
    ) : RecyclerView.ViewHolder(binding.rootView) {
        fun bind(item: CheckableData<TextStyleType>) {
            val style = item.data
            // Any type that is not TextStyleType.Style gets the empty transition drawable instead
            // of a preview.
            binding.imageView.setImageResource(
                if (style is TextStyleType.Style) style.textStylePreview else R.drawable.ic_transition_empty
            )
            // Set on every bind, so a recycled tile doesn't keep a previous row's selection.
            binding.imageView.isSelected = item.checked
            // A new listener per bind captures this item, so a tap reports the row's current data
            // rather than what the holder showed before it was recycled.
            itemView.setOnClickListener { clickListener(item) }
        }
    }

    private class TextTypeDiffCallback : DiffUtil.ItemCallback<CheckableData<TextStyleType>>() {
        /**
         * Rows match by style id, so a style whose checked flag flips stays in place, and
         * areContentsTheSame alone decides whether it redraws.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<TextStyleType>,
            newItem: CheckableData<TextStyleType>
        ): Boolean = oldItem.data.id == newItem.data.id

        /**
         * Relies on CheckableData's equals; a difference that equals doesn't see leaves the old
         * tile drawn.
         */
        override fun areContentsTheSame(
            oldItem: CheckableData<TextStyleType>,
            newItem: CheckableData<TextStyleType>
        ): Boolean = oldItem == newItem
    }
}
