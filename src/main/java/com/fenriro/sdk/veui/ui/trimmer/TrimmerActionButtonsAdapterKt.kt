/*
 * Diffs action lists for the adapter, matching rows by name resource and comparing whole items.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.domain.TrimmerAction

internal val ACTION_DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<TrimmerAction>>() {

	// Two actions with the same name resource count as one row, and that row is rebound when
	// equals reports a change.
	override fun areItemsTheSame(
		oldItem: CheckableData<TrimmerAction>,
		newItem: CheckableData<TrimmerAction>,
	): Boolean = oldItem.data.nameResId == newItem.data.nameResId

	override fun areContentsTheSame(
		oldItem: CheckableData<TrimmerAction>,
		newItem: CheckableData<TrimmerAction>,
	): Boolean = oldItem == newItem
}
