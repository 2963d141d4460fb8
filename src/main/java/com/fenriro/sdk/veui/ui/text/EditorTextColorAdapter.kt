/*
 * Shows a list of color resource ids as checkable color swatches and tracks one checked position.
 * Binding resolves each id to a color and marks a swatch activated when its position matches
 * checkedIndex; changing checkedIndex redraws the old and new rows. A tap only reports the tapped
 * id through onColorSelected, so callers must call select or resetSelection to move the check.
 */
package com.fenriro.sdk.veui.ui.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

class EditorTextColorAdapter(
    private val itemMargin: Int,
    private val onColorSelected: (color: Int) -> Unit
) : ListAdapter<Int, EditorTextColorAdapter.ColorViewHolder>(DIFF_CALLBACK) {

    /**
     * A value of -1 means nothing is checked; the setter redraws the previously checked row, if
     * any, and then the new one, so only those two swatches rebind.
     */
    private var checkedIndex: Int = -1
        set(value) {
            if (field > -1) notifyItemChanged(field)
            field = value

            notifyItemChanged(field)
        }

    val checkedColorIndex: Int
        get() = checkedIndex

    val checkedColor: Int?
        get() = currentList.getOrNull(checkedIndex)

    fun resetSelection() {
        if (currentList.isNotEmpty()) {
            checkedIndex = 0
        }
    }

    fun select(@ColorRes colorRes: Int) {
        // An id absent from the list falls back to index 0: with ids [A, B], selecting C checks
        // A's row.
        checkedIndex = currentList.withIndex().find { it.value == colorRes }?.index ?: 0
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_text_editor_color,
            parent,
            false
        )
        view.updateMargin(left = itemMargin, right = itemMargin)
        return ColorViewHolder(view)
    }

    inner class ColorViewHolder(rootView: View) : AbstractViewHolder<Int>(rootView) {

        init {
            itemView.setOneFirePerIntervalClickListener {
                // The tag holds the color resource id stored in onBind, so the callback receives
                // the id, not the resolved color.
                onColorSelected(it.tag as Int)
            }
        }

        override fun onBind(data: Int) {
            itemView.tag = data
            (itemView as CheckableColorView).color = (
                ContextCompat.getColor(
                    itemView.context,
                    data
                )
            )
            // indexOf returns the first match, so if a color id appears twice, only its first copy
            // can show as activated.
            itemView.isActivated = currentList.indexOf(data) == checkedIndex
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Int>() {

    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean =
        oldItem == newItem
}
