/*
 * Lets DiffUtil match TrackCategory entries across list updates, pairing them by title before
 * comparing them whole.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import androidx.recyclerview.widget.DiffUtil

import com.fenriro.sdk.audiobrowser.domain.TrackCategory

class TrackCategoryItemDiffCallback : DiffUtil.ItemCallback<TrackCategory>() {
    override fun areItemsTheSame(oldItem: TrackCategory, newItem: TrackCategory): Boolean {
        // A category whose title stays the same but whose other data changes keeps its place and
        // is redrawn.
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(oldItem: TrackCategory, newItem: TrackCategory): Boolean {
        // Called only after a title match; true lets DiffUtil skip rebinding.
        return oldItem == newItem
    }

}
