/*
 * Binds checkable text style groups to label rows, marking the checked row as selected and showing
 * its divider, and passes the tapped item to the click listener. When only the checked flag
 * changes, the diff callback emits a true payload. The payload overload of onBindViewHolder then
 * updates just the selection instead of rebinding the whole row.
 */
package app.texteditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DividerLabelItemBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.render.text.TextStyleGroup

class TextStyleAdapter(
        private val clickListener: (item: CheckableData<TextStyleGroup>) -> Unit
) : ListAdapter<CheckableData<TextStyleGroup>, TextStyleAdapter.TextStyleViewHolder>(TextStyleDiffCallback()) {

    override fun onBindViewHolder(holder: TextStyleViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: TextStyleViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads[0] == true) {
            holder.updateSelection(getItem(position).checked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextStyleViewHolder {
        val binding = DividerLabelItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
        )

        return TextStyleViewHolder(binding)
    }

    inner class TextStyleViewHolder constructor(
            private val binding: DividerLabelItemBinding
    ) : RecyclerView.ViewHolder(binding.rootView) {
        fun bind(item: CheckableData<TextStyleGroup>) {
            binding.labelText.setText(item.data.stringResource)
            updateSelection(item.checked)
            // The listener captures the item passed to this bind, so every full bind replaces it
            // with the current item.
            this.itemView.setOnClickListener { clickListener(item) }
        }

        fun updateSelection(visible: Boolean) {
            binding.labelText.isSelected = visible
            binding.dividerView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private class TextStyleDiffCallback : DiffUtil.ItemCallback<CheckableData<TextStyleGroup>>() {
        override fun areItemsTheSame(
                oldItem: CheckableData<TextStyleGroup>,
                newItem: CheckableData<TextStyleGroup>
        ): Boolean = oldItem.data === newItem.data

        override fun areContentsTheSame(
                oldItem: CheckableData<TextStyleGroup>,
                newItem: CheckableData<TextStyleGroup>
        ): Boolean = oldItem == newItem

        override fun getChangePayload(
                oldItem: CheckableData<TextStyleGroup>,
                newItem: CheckableData<TextStyleGroup>
        ): Any? = if (oldItem.checked != newItem.checked) true else null
    }
}
