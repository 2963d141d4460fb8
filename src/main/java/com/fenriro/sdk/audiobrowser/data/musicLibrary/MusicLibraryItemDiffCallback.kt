/*
 * Tells DiffUtil how library items line up between list versions: identity by title, then a full
 * comparison of both fields.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import androidx.recyclerview.widget.DiffUtil

class MusicLibraryItemDiffCallback : DiffUtil.ItemCallback<MusicLibraryItem>() {
    override fun areItemsTheSame(oldItem: MusicLibraryItem, newItem: MusicLibraryItem): Boolean {
        // Same title means same item, so a changed cover URL counts as an update.
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(oldItem: MusicLibraryItem, newItem: MusicLibraryItem): Boolean {
        return oldItem == newItem
    }

}
