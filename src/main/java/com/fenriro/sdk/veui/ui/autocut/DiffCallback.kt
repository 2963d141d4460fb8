package com.fenriro.sdk.veui.ui.autocut

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

/**
 * Themes are the same item when they are built on the same track; a change of the check mark
 * rebinds the row.
 */
internal class DiffCallback : DiffUtil.ItemCallback<CheckableData<AutoCutTheme>>() {
    override fun areItemsTheSame(oldItem: CheckableData<AutoCutTheme>, newItem: CheckableData<AutoCutTheme>): Boolean =
        oldItem.data.trackId == newItem.data.trackId

    override fun areContentsTheSame(oldItem: CheckableData<AutoCutTheme>, newItem: CheckableData<AutoCutTheme>): Boolean =
        oldItem == newItem
}
