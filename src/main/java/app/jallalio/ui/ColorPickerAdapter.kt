/*
 * Shows color swatches from a list of color resource ids and marks the selected one as activated.
 * Each selection change notifies the old and the new position so both rebind and recompute their
 * activated state. A tap only reports the swatch's id through onColorSelected; the selection
 * itself moves only through select, resetSelection or clearSelection.
 */
package app.jallalio.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import app.resource.LayoutIds
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsCheckableColorView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.updateMargin

class ColorPickerAdapter(
    itemMargin: Int,
    private val onColorSelected: (Int) -> Unit
) : ListAdapter<Int, ColorPickerAdapter.ColorViewHolder>(ColorDiffCallbackHolder.diffCallback) {

    /**
     * -1 means nothing is selected, and selectedPosition then reports 0, so selectedColor falls
     * back to the first color.
     */
    private var selectedIndex: Int = -1

    val selectedPosition
        get() = if (selectedIndex < 0) 0 else selectedIndex

    private val itemMargin = itemMargin

    val selectedColor: Int
        get() = getItem(selectedPosition)

    private fun updateSelection(index: Int) {
        // Moving from index 2 to 4 notifies 2 and then 4; from -1 only the new index is notified,
        // and to -1 only the old one.
        if (selectedIndex > -1) {
            notifyItemChanged(selectedIndex)
        }
        selectedIndex = index
        if (selectedIndex > -1) {
            notifyItemChanged(selectedIndex)
        }
    }

    fun clearSelection() {
        updateSelection(-1)
    }

    fun resetSelection() {
        if (currentList.isNotEmpty()) updateSelection(0)
    }

    fun select(@ColorRes color: Int) {
        // A color not in the list selects index 0 instead of clearing the selection.
        updateSelection(currentList.indexOfFirst { it == color }.takeIf { it >= 0 } ?: 0)
    }

    override fun onBindViewHolder(
        holder: ColorViewHolder,
        position: Int
    ) {
        holder.onBind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ColorViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            LayoutIds.item_captions_color,
            parent,
            false
        )
        itemView.updateMargin(left = itemMargin, right = itemMargin)
        return ColorViewHolder(itemView)
    }

    inner class ColorViewHolder(rootView: View) : AbstractViewHolder<Int>(rootView) {
        override fun onBind(@ColorRes colorId: Int) {
            // The tag hands the current color id to the click listener, which is attached once in
            // init and so cannot capture a bound value.
            itemView.tag = colorId

            (itemView as CaptionsCheckableColorView).apply {
                color = ContextCompat.getColor(itemView.context, colorId)
            }
            // Compares against the first occurrence of the id, so if an id repeats only that
            // position can be activated.
            itemView.isActivated = currentList.indexOf(colorId) == selectedIndex
        }

        init {
            itemView.setOneFirePerIntervalClickListener {
                onColorSelected((it.tag as Int))
            }
        }
    }
}
