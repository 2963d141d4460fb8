/*
 * Shows interaction types as square image tiles in a RecyclerView and passes the tapped type to
 * the caller's callback. Each tile is created at itemSize by itemSize. Binding sets the tile's
 * image for its type and attaches the click handler.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.getBgResIdForInteractionType

internal class EditorInteractionsAdapter(
    private val itemSize: Int,
    private val interactionsList: List<InteractionOnVideoType>,
    private val onItemClickListener: (interactionType: InteractionOnVideoType) -> Unit
) : RecyclerView.Adapter<EditorInteractionsAdapter.InteractionViewHolder>() {
    override fun getItemCount(): Int = interactionsList.size

    override fun onBindViewHolder(holder: InteractionViewHolder, position: Int) {
        holder.onBind(interactionsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        return InteractionViewHolder(
            parent.context.layoutInflater.inflate(R.layout.item_interaction, parent, false).apply {
                // Replacing layoutParams overrides the size from the layout file; for example, an
                // itemSize of 120 gives a 120x120 pixel tile.
                layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            }
        )
    }

    /**
     * The holder is inner so it can reach the adapter's onItemClickListener.
     */
    inner class InteractionViewHolder(itemView: View) : AbstractViewHolder<InteractionOnVideoType>(itemView) {
        override fun onBind(data: InteractionOnVideoType) {
            // The cast needs the root view of item_interaction to be an AppCompatImageView, or it
            // throws ClassCastException.
            val interactionImageView = itemView as AppCompatImageView
            interactionImageView.setImageResource(data.getBgResIdForInteractionType(interactionImageView.context))
            // The listener is set again on each bind, so a recycled view reports the item it
            // currently shows.
            interactionImageView.setOnClickListener {
                onItemClickListener(data)
            }
        }
    }
}
