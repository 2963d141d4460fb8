/*
 * Lists typefaces as text rows, each drawn in its own typeface and labeled with its name, and
 * tracks one checked position. A row is activated when its position equals checkedIndex, and
 * changing that index redraws the old and new rows. A tap only passes the tapped typeface to
 * onTypefaceSelected; the check moves only when select is called.
 */
package com.fenriro.sdk.veui.ui.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface

class EditorTextTypefaceAdapter(
    private val onTypefaceSelected: (typeface: JallaLioTypeface) -> Unit
) : ListAdapter<JallaLioTypeface, EditorTextTypefaceAdapter.TypefaceViewHolder>(DIFF_CALLBACK) {

    /**
     * A value of -1 means nothing is checked, which makes currentFontName return an empty string.
     */
    private var checkedIndex: Int = -1
        set(value) {
            if (field > -1) notifyItemChanged(field)
            field = value

            notifyItemChanged(field)
        }

    val checkedTypefaceIndex: Int
        get() = checkedIndex

    val currentFontName: String
        get() = currentList.getOrNull(checkedIndex)?.name ?: ""

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_text_editor_typeface,
            parent,
            false
        )
        return TypefaceViewHolder(view)
    }

    fun select(typeface: JallaLioTypeface) {
        // A typeface not in the list, or an empty list, falls back to index 0.
        checkedIndex = currentList.withIndex().find { it.value == typeface }?.index ?: 0
    }

    inner class TypefaceViewHolder(rootView: View) : AbstractViewHolder<JallaLioTypeface>(rootView) {

        init {
            itemView.setOneFirePerIntervalClickListener {
                val font = it.tag as JallaLioTypeface
                onTypefaceSelected(font)
            }
        }

        override fun onBind(data: JallaLioTypeface) {
            itemView.tag = data
            val fontTextView = itemView as AppCompatTextView
            fontTextView.typeface = data.typeface
            fontTextView.text = data.name
            // indexOf returns the first match, so with duplicate entries only the first copy can
            // show as activated.
            itemView.isActivated = currentList.indexOf(data) == checkedIndex
        }
    }
}

/**
 * Rows are matched by equals on the typeface itself, so a changed typeface is treated as one row
 * removed and another inserted.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<JallaLioTypeface>() {

    override fun areItemsTheSame(oldItem: JallaLioTypeface, newItem: JallaLioTypeface): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: JallaLioTypeface, newItem: JallaLioTypeface): Boolean =
        oldItem == newItem
}
