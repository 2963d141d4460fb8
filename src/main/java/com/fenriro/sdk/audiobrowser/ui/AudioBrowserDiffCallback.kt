package com.fenriro.sdk.audiobrowser.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

/**
 * Rows are the same item when they show the same category or the same track; their flags may
 * still differ.
 */
internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BrowserTrackData>() {
    override fun areItemsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData): Boolean =
        when {
            oldItem is BrowserTrackData.Track && newItem is BrowserTrackData.Track ->
                oldItem.durationTrackData.id == newItem.durationTrackData.id
            oldItem is BrowserTrackData.Category && newItem is BrowserTrackData.Category ->
                oldItem.trackCategory == newItem.trackCategory
            else -> false
        }

    override fun areContentsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData): Boolean =
        oldItem == newItem
}
