/*
 * Shows InterestData items as text buttons through a ListAdapter. Both diff checks use equals on
 * the whole item, so an item with any changed field counts as a different item rather than a
 * changed one. Binding sets the label and tints the left drawable. It also attaches a click
 * listener that reports the item at the holder's current position to onInterestClick.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InterestData

private val INTEREST_DIFF_CALLBACK = object : DiffUtil.ItemCallback<InterestData>() {

    override fun areContentsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
        return oldItem == newItem
    }
}

internal class SuggestedInterestsAdapter : ListAdapter<InterestData, AbstractViewHolder<InterestData>>(INTEREST_DIFF_CALLBACK) {

    /**
     * The default does nothing until the host assigns a handler.
     */
    var onInterestClick: (InterestData) -> Unit = { _ -> }

    override fun onBindViewHolder(holder: AbstractViewHolder<InterestData>, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<InterestData> {
        val view = parent.context.layoutInflater
            .inflate(R.layout.item_interest, parent, false)
        return InterestDataViewHolder(view)
    }

    inner class InterestDataViewHolder(itemView: View) :
        AbstractViewHolder<InterestData>(itemView) {

        override fun onBind(data: InterestData) {
            // Assumes the item_interest root view is an AppCompatTextView; any other root fails
            // with ClassCastException.
            val button = itemView as AppCompatTextView

            button.text = data.interest
            // Index 0 of compoundDrawables is the left drawable. SRC_ATOP paints the color over
            // its visible pixels only.
            button.compoundDrawables[0].colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.interaction_on_video_interest_item_color
                ),
                PorterDuff.Mode.SRC_ATOP
            )

            button.setOnClickListener {
                // The position is read at click time rather than bind time, so it stays right
                // after items move. It is NO_POSITION while the holder is being removed, and the
                // click is then ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onInterestClick(currentList[position])
                }
            }
        }
    }
}
