/*
 * Lists typefaces as text rows, each drawn in its own typeface, with one flag per row for the
 * checked state. A tap passes that row's typeface to the constructor lambda. The diff callback
 * treats rows with the same typeface as the same item. When only the checked flag changed, it
 * emits the payload true. The partial bind then toggles the activated state alone, rather than
 * resetting text, typeface and click listener.
 */
package app.jallalio.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.resource.LayoutIds
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface

internal class TypefaceAdapter(
    private val onTypefaceSelected: (JallaLioTypeface) -> Unit
) : ListAdapter<CheckableData<JallaLioTypeface>, TypefaceAdapter.TypefaceViewHolder>(
    TypefaceDiffCallback()
) {

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onBindViewHolder(
        holder: TypefaceViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload, the call goes through the base overload to the full two-argument bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read. getChangePayload gives only true, so any other value
            // leaves the row as it is.
            when (val payload = payloads[0]) {
                true -> holder.setChecked(checked = getItem(position).checked)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(LayoutIds.item_typeface, parent, false)
        return TypefaceViewHolder(view)
    }

    private class TypefaceDiffCallback : DiffUtil.ItemCallback<CheckableData<JallaLioTypeface>>() {
        override fun areContentsTheSame(
            oldItem: CheckableData<JallaLioTypeface>,
            newItem: CheckableData<JallaLioTypeface>
        ): Boolean = oldItem == newItem

        /**
         * Identity depends on the wrapped typeface alone, so a row whose checked flag flips counts
         * as the same item and is updated in place.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<JallaLioTypeface>,
            newItem: CheckableData<JallaLioTypeface>
        ): Boolean = oldItem.data == newItem.data

        override fun getChangePayload(
            oldItem: CheckableData<JallaLioTypeface>,
            newItem: CheckableData<JallaLioTypeface>
        ): Any? {
            // Example: the same typeface going from unchecked to checked yields true. If the
            // contents differ while the checked flag stays equal, null is returned and the row
            // gets a full rebind.
            if (oldItem.checked != newItem.checked) {
                return true
            }

            return null
        }
    }

    internal inner class TypefaceViewHolder(rootView: View) : AbstractViewHolder<CheckableData<JallaLioTypeface>>(rootView) {

        fun setChecked(checked: Boolean) {
            itemView.isActivated = checked
        }

        override fun onBind(data: CheckableData<JallaLioTypeface>) {
            // The listener is set again on each full bind, so it always reports the typeface now
            // bound to this holder.
            itemView.setOneFirePerIntervalClickListener {
                onTypefaceSelected.invoke(data.data)
            }
            // The cast assumes the item_typeface root view is an AppCompatTextView; any other view
            // type throws ClassCastException.
            with(itemView as AppCompatTextView) {
                typeface = data.data.typeface
                text = data.data.name
            }

            setChecked(data.checked)
        }
    }
}
