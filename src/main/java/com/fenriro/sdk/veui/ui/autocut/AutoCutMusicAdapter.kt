/*
 * Shows auto-cut music tracks in a RecyclerView list, each row with a cover, names, a play/stop
 * icon, a download spinner and an adjust button. Items are matched by track id. When a matched
 * item changes, the diff callback emits a two-flag payload, and the payload bind path uses those
 * flags to refresh only the playing icon or the download views instead of rebinding the whole row.
 * Both partial refreshes and the full bind end in setSelectionState, which owns the row background
 * and the adjust button's visibility.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutMusicBinding

internal class AutoCutMusicAdapter(
    private val onItemClicked: (AutoCutTrackWithState) -> Unit,
    private val onAdjustClicked: (AutoCutTrackWithState) -> Unit,
) :
    ListAdapter<AutoCutTrackWithState, AutoCutMusicAdapter.ViewHolder>(
        AutoCutMusicDiffCallback()
    ) {

    companion object {
        private const val SIZE_OF_PAYLOADS = 2
    }

    /**
     * Set from outside before rows bind; while it is null, covers are not loaded.
     */
    var imageLoader: ImageLoader? = null

    inner class ViewHolder(private val binding: ItemAutocutMusicBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * A row is highlighted while its track downloads or plays; the adjust button shows only
         * while playing, whatever the download state.
         */
        private fun setSelectionState(state: AutoCutDownloadState, isPlaying: Boolean) {
            when (state) {
                AutoCutDownloadState.InProgress -> {
                    binding.root.setBackgroundResource(R.color.backgroundDark)
                }
                else -> {
                    if (isPlaying) {
                        binding.root.setBackgroundResource(R.color.backgroundDark)
                    } else {
                        binding.root.setBackgroundResource(R.color.transparent)
                    }
                }
            }

            binding.adjustSoundBtn.isVisible = isPlaying == true
        }

        /**
         * The click listeners capture this item, so each rebind replaces them to keep clicks tied
         * to the row's current item.
         */
        fun bind(autoCutMusicTrack: AutoCutTrackWithState) = with(binding) {
            clickArea.setOnClickListener {
                onItemClicked.invoke(autoCutMusicTrack)
            }
            imageLoader?.loadImage(
                trackCover,
                Uri.parse(autoCutMusicTrack.autoCutTrack.imageUrl),
                cornerRadiusPx = binding.root.resources.getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.auto_cut_music_collection_image_rounding),
                placeholderRes = com.fenriro.sdk.veui.R.drawable.ic_recommended_sound_cover
            )
            trackName.text = autoCutMusicTrack.autoCutTrack.trackName
            artistName.text = autoCutMusicTrack.autoCutTrack.artist

            bindPlayingState(autoCutMusicTrack.downloadingState, autoCutMusicTrack.isPlaying)
            bindDownloadingState(autoCutMusicTrack.downloadingState, autoCutMusicTrack.isPlaying)
            adjustSoundBtn.setOnClickListener {
                onAdjustClicked.invoke(autoCutMusicTrack)
            }
        }

        fun bindDownloadingState(downloadState: AutoCutDownloadState, isPlaying: Boolean) =
            with(binding) {
                setSelectionState(downloadState, isPlaying)
                // During a download the spinner replaces the play/stop icon; any other state shows
                // the icon again.
                when (downloadState) {
                    is AutoCutDownloadState.InProgress -> {
                        trackProgress.visibility = View.VISIBLE
                        playStopView.visibility = View.GONE
                    }
                    else -> {
                        trackProgress.visibility = View.GONE
                        playStopView.visibility = View.VISIBLE
                    }
                }
            }

        fun bindPlayingState(downloadState: AutoCutDownloadState, isPlaying: Boolean) {
            // Used alone for play toggles; the icon shows stop while playing and play otherwise.
            binding.playStopView.setImageResource(if (isPlaying) R.drawable.ic_music_library_stop else R.drawable.ic_music_library_play)
            setSelectionState(downloadState, isPlaying)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // Each diff pass adds one payload list, so with fewer than two payloads the base
        // implementation runs, which falls back to the full bind. With more, the flags are ORed
        // across payloads: for example, [true, false] and [false, false] refresh only the playing
        // state.
        if (payloads.size < SIZE_OF_PAYLOADS) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (payloads[0] == true || payloads.any { (it as? List<*>)?.getOrNull(0) == true }) {
                holder.bindPlayingState(
                    getItem(position).downloadingState,
                    getItem(position).isPlaying
                )
            }
            if (payloads[1] == true || payloads.any { (it as? List<*>)?.getOrNull(1) == true }) {
                holder.bindDownloadingState(
                    getItem(position).downloadingState,
                    getItem(position).isPlaying
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAutocutMusicBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    class AutoCutMusicDiffCallback : DiffUtil.ItemCallback<AutoCutTrackWithState>() {
        override fun areItemsTheSame(
            oldItem: AutoCutTrackWithState,
            newItem: AutoCutTrackWithState
        ): Boolean = oldItem.autoCutTrack.id == newItem.autoCutTrack.id

        /**
         * Relies on the item's equals, so any field change, not only the two flagged ones, counts
         * as a content change.
         */
        override fun areContentsTheSame(
            oldItem: AutoCutTrackWithState,
            newItem: AutoCutTrackWithState
        ): Boolean = oldItem == newItem

        /**
         * Index 0 flags a change of isPlaying and index 1 a change of download state; the payload
         * bind reads them by these positions.
         */
        override fun getChangePayload(
            oldItem: AutoCutTrackWithState,
            newItem: AutoCutTrackWithState
        ): Any? {
            return listOf(
                oldItem.isPlaying != newItem.isPlaying,
                oldItem.downloadingState != newItem.downloadingState
            )
        }
    }
}
