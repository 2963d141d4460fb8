/*
 * Shows captions as text rows whose color marks the checked one, and gives the last row a bottom
 * margin so it can scroll up to the top of a list heightOfList tall. A change in checked state
 * arrives as a true payload and only recolors the text. Because the margin depends on which row is
 * last, onCurrentListChanged rebinds the old and new last rows whenever the list size changes.
 */
package app.jallalio.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.resource.DimensionIds
import app.ui.binding.CaptionsListItemBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.captions.CaptionsData

class CaptionsListAdapter(
    private val heightOfList: Int
) : ListAdapter<CheckableData<CaptionsData>,
        CaptionsListAdapter.CaptionsListViewHolder>(CaptionsListDiffCallback()) {

    /**
     * Sets the text and measures with both dimensions unconstrained, so the result is the text's
     * height with no width limit.
     */
    private fun measureHeight(textView: TextView, text: String): Int {
        textView.text = text
        textView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        return textView.measuredHeight
    }

    /**
     * Does nothing when the view's layout params carry no margins; left and right margins are set
     * to zero.
     */
    private fun setMargins(view: View, top: Int, bottom: Int) {
        if (view.layoutParams is MarginLayoutParams) {
            val params = view.layoutParams as MarginLayoutParams
            params.setMargins(0, top, 0, bottom)
            view.requestLayout()
        }
    }

    override fun onBindViewHolder(holder: CaptionsListViewHolder, position: Int) {
        // Holders are reused, so a row that was last before would keep its large bottom margin
        // unless it is cleared here first.
        setMargins(holder.itemView, 0, 0)
        if (position == itemCount - 1) {
            // Lets the last caption scroll up to the top of the list
            val textHeight = measureHeight(holder.binding.captionsSegment, getItem(position).data.text)
            val captionsListPadding = holder.binding.root.context.resources
                .getDimension(DimensionIds.captions_list_padding).toInt()
            // For heightOfList 1000, text height 60 and padding 20 the margin is 1000 - 60 - 40 =
            // 900; text taller than the list minus padding gives a negative margin.
            val bottomMargin = heightOfList - textHeight - (captionsListPadding * 2)
            setMargins(holder.itemView, 0, bottomMargin)
        }
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: CaptionsListViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read; an empty payload list means a full bind through the
            // base class.
            val isSelectedChanged = payloads[0] == true
            if (isSelectedChanged) {
                holder.updateTextColor(getItem(position).checked)
            }
        }
    }

    override fun onCurrentListChanged(
        previousList: List<CheckableData<CaptionsData>>,
        currentList: List<CheckableData<CaptionsData>>
    ) {
        // The diff rebinds only changed rows, so the rows that were and are last are bound again
        // for the last row's margin.
        if (previousList.size != currentList.size) {
            // For 5 rows becoming 6, rows 4 and 5 are notified; for 6 becoming 5, index 5 is
            // filtered out and only row 4 is.
            listOf(previousList.size - 1, currentList.size - 1)
                .filter { it in currentList.indices }
                .forEach { notifyItemChanged(it) }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CaptionsListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CaptionsListItemBinding.inflate(inflater, parent, false)
        return CaptionsListViewHolder(binding)
    }

    private class CaptionsListDiffCallback : DiffUtil.ItemCallback<CheckableData<CaptionsData>>() {
        override fun areContentsTheSame(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ): Boolean = oldItem == newItem

        /**
         * A caption that is no longer equal to its old value counts as a different item, so it is
         * removed and inserted rather than changed in place.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ): Boolean = oldItem.data == newItem.data

        override fun getChangePayload(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ): Any? {
            // A null payload for any other content change sends the row through the full bind.
            return if (oldItem.checked != newItem.checked) true else null
        }
    }

    inner class CaptionsListViewHolder(
        val binding: CaptionsListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun updateTextColor(isChecked: Boolean) {
            binding.captionsSegment.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isChecked) R.color.neutralLight else R.color.neutralLightOpacity50
                )
            )
        }

        fun bind(item: CheckableData<CaptionsData>) {
            binding.captionsSegment.text = item.data.text
            updateTextColor(item.checked)
        }
    }
}
