package com.fenriro.sdk.core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder of the SDK lists: the adapter hands each item to [onBind].
 *
 * @param containerView the item's root view, also available as itemView
 */
abstract class AbstractViewHolder<T>(
    val containerView: View
) : RecyclerView.ViewHolder(containerView) {

    /**
     * Shows [data] in this holder's views.
     */
    abstract fun onBind(data: T)
}
