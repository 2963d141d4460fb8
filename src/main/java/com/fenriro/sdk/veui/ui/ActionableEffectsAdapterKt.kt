/*
 * Tells ListAdapter how to compare Effects: items are the same when both path and title match, and
 * contents are the same when equals holds.
 */
package com.fenriro.sdk.veui.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.effects.Effect

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Effect>() {
    override fun areItemsTheSame(oldItem: Effect, newItem: Effect): Boolean =
        oldItem.path == newItem.path && oldItem.title == newItem.title

    override fun areContentsTheSame(oldItem: Effect, newItem: Effect): Boolean =
        oldItem == newItem

}
