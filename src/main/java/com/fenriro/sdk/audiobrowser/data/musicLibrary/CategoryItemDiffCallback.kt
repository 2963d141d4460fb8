/*
 * DiffUtil item callback for category rows: two rows count as the same item when their category
 * ids match.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import androidx.recyclerview.widget.DiffUtil

class CategoryItemDiffCallback : DiffUtil.ItemCallback<MusicLibraryData.Category>() {
    override fun areItemsTheSame(oldItem: MusicLibraryData.Category, newItem: MusicLibraryData.Category): Boolean {
        return oldItem.trackCategory.id == newItem.trackCategory.id
    }

    override fun areContentsTheSame(oldItem: MusicLibraryData.Category, newItem: MusicLibraryData.Category): Boolean {
        // Same id but an unequal wrapper marks the row as changed.
        return oldItem == newItem
    }
}
