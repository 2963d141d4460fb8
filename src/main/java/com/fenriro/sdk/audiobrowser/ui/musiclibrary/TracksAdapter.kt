/*
 * Adapts a list of music library tracks for a RecyclerView, with an optional footer row after the
 * tracks for a load-more button or a progress bar. Rows are matched by track id. When only the
 * playing flag changes, the diff produces a payload, and the row takes a partial bind that
 * animates its buttons between two offsets instead of rebinding everything. Row taps are forwarded
 * to TrackCallback, and the footer button calls onLoadMore. showLoadMoreButton decides whether the
 * footer occupies a position. Setting placeholderState sends the insert, remove or change
 * notification for it and decides what the footer shows.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Px
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData.Track
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryLoadMoreBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryTrackBinding
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadMore
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState.Loading
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.R as CoreR

/**
 * Length in milliseconds of the slide animation between the stopped and playing offsets.
 */
private const val ANIMATION_DURATION = 300L

internal class TracksAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback? = null,
    private val trackCallback: TrackCallback,
    private val durationFormatter: DurationFormatter,
    var supportsFavorite: Boolean,
    private var showLoadMoreButton: Boolean = false,
    private val useGridLayoutManager: Boolean = false,
    private val useBrandedColors: Boolean = true,
    private val onLoadMore: () -> Unit = {},
    private val onListUpdated: () -> Unit = {}
) : ListAdapter<Track, RecyclerView.ViewHolder>(
    TrackCategoryItemDiffCallback()
) {

    companion object {
        private const val VIEW_TYPE_TRACK = 0
        private const val VIEW_TYPE_LOAD_MORE = 1

        /**
         * Size handed to buildScaledPreviewUri for row covers.
         */
        private const val COVER_SIZE = 128

        /**
         * Timeout in milliseconds passed to the image loader for each cover request.
         */
        private const val LOADING_COVER_TIMEOUT_MS = 8_000
    }

    // The load state occupies an extra item after the tracks while it is shown
    var placeholderState: MusicLibraryPlaceholderState = Idle
        set(loadState) {
            // Setting the same state again sends no notification.
            if (field == loadState) {
                return
            }
            // The footer position is always currentList.size; with 20 tracks, the footer sits at
            // position 20.
            val wasDisplayed = displayLoadStateAsItem(field)
            val isDisplaying = displayLoadStateAsItem(loadState)
            if (wasDisplayed && !isDisplaying) {
                notifyItemRemoved(currentList.size)
            } else if (isDisplaying && !wasDisplayed) {
                notifyItemInserted(currentList.size)
            } else if (wasDisplayed && isDisplaying) {
                // The payload makes this a partial change of the footer. The field is assigned
                // only after this notification, but the rebind runs on a later layout pass and so
                // reads the new state.
                notifyItemChanged(currentList.size, true)
            }
            field = loadState
        }

    private fun loadTrackCover(
        imageView: ImageView,
        coverUrl: String?,
        @Px cornerRadius: Int
    ) {
        imageLoader.loadImage(
            view = imageView,
            uri = buildScaledPreviewUri(coverUrl, COVER_SIZE),
            placeholderRes = R.drawable.ic_music_library_track_default,
            cornerRadiusPx = cornerRadius,
            timeoutMs = LOADING_COVER_TIMEOUT_MS
        )
    }

    // Left empty because binding happens in the payload overload below.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Makes every row span the full width in a staggered grid. This requires a
        // StaggeredGridLayoutManager whenever useGridLayoutManager is true, or the cast fails.
        if (useGridLayoutManager) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        }

        if (holder is TrackViewHolder) {
            val data = currentList[position]
            // Empty payloads mean a full bind. For track rows, a payload only comes from
            // getChangePayload when isPlaying flipped, so just the playing state is refreshed.
            if (payloads.isEmpty()) {
                holder.onBind(data)
            } else {
                holder.onBindPlayingState(data)
            }
        }
        if (holder is ReposLoadStateViewHolder) {
            holder.bind(placeholderState)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position can be the footer; with 10 tracks and the button enabled,
        // itemCount is 11 and position 10 gets the load-more type.
        val isLoadMore = showLoadMoreButton && position >= itemCount - 1

        return if (isLoadMore) {
            VIEW_TYPE_LOAD_MORE
        } else {
            VIEW_TYPE_TRACK
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_TRACK) {
            val binding = ItemMusicLibraryTrackBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
                .apply {
                    // Without branded colors, the progress bar and the accept and cancel icons
                    // switch to white and the alternative drawables.
                    if (!useBrandedColors) {
                        trackProgress.trackColor = parent.resources.getColor(CoreR.color.white50)
                        trackProgress.setIndicatorColor(parent.resources.getColor(CoreR.color.white))
                        trackAccept.setImageDrawable(parent.resources.getDrawable(R.drawable.ic_soundstripe_accept))
                        trackCancel.setImageDrawable(parent.resources.getDrawable(R.drawable.ic_soundstripe_cancel_download))
                    }
                }

            TrackViewHolder(binding)
        } else {
            val binding = ItemMusicLibraryLoadMoreBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
                .apply {
                    if (!useBrandedColors) {
                        loadMore.setTextColor(parent.resources.getColor(R.color.soundstripeDark))
                        progressBar.setIndicatorColor(parent.resources.getColor(R.color.soundstripeDark))
                    }
                }

            ReposLoadStateViewHolder(binding, onLoadMore)
        }
    }

    override fun onCurrentListChanged(
        previousList: MutableList<Track?>,
        currentList: MutableList<Track?>
    ) {
        super.onCurrentListChanged(previousList, currentList)

        // Runs after every committed list update, including the first.
        onListUpdated.invoke()
    }

    override fun getItemCount(): Int {
        // An empty list never shows the footer, even when the button is enabled.
        return if (showLoadMoreButton && currentList.isNotEmpty()) {
            currentList.size + 1
        } else {
            currentList.size
        }
    }

    private fun displayLoadStateAsItem(loadState: MusicLibraryPlaceholderState): Boolean {
        // Only LoadMore and Loading count as a visible footer for the setter's notifications; Idle
        // and LoadingFirstData do not.
        return loadState is LoadMore || loadState is Loading
    }

    // Stores the flag that getItemCount and getItemViewType read.
    fun showLoadMoreButton(showLoadMoreButton: Boolean) {
        this.showLoadMoreButton = showLoadMoreButton
    }

    class TrackCategoryItemDiffCallback : DiffUtil.ItemCallback<Track>() {

        override fun areItemsTheSame(oldItem: Track, newItem: Track): Boolean {
            // Rows are the same item when their track ids match, even if other data differs.
            return oldItem.trackData.id == newItem.trackData.id
        }

        override fun areContentsTheSame(oldItem: Track, newItem: Track): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(oldItem: Track, newItem: Track): Any? {
            // Returns true only when isPlaying differs. Any other content change with the same
            // playing flag returns null, which leads to a full bind.
            return if (oldItem.isPlaying != newItem.isPlaying) {
                true
            } else {
                null
            }
        }
    }

    inner class TrackViewHolder(
        private val binding: ItemMusicLibraryTrackBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * A full bind sets the text, the cover, the favourite state and the static button offset
         * for the current playing state, and then rebinds the listeners.
         */
        fun onBind(data: Track) {
            binding.run {
                val resources = root.resources

                trackBookmark.isVisible = supportsFavorite

                title.text = data.trackData.title
                subtitle.text = data.trackData.subtitle
                trackLength.text = durationFormatter.format(data.trackData.durationMs)

                loadTrackCover(
                    imageView = trackCover,
                    coverUrl = data.trackData.imageUrl,
                    cornerRadius = root.resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding)
                )

                trackBookmark.isSelected = data.trackData.isFavorite

                // Playing rows sit at the end offset. Accept shows while idle; cancel and download
                // progress replace it while downloading.
                if (data.isPlaying) {
                    setPlaying()
                    trackBookmark.translationX = resources.getDimension(R.dimen.music_library_accept_end_translation)
                    buttonsContainer.translationX = resources.getDimension(R.dimen.music_library_accept_end_translation)

                    if (data.isDownloading) {
                        trackAccept.isVisible = false
                        trackCancel.isVisible = true
                        downloadProgress.isVisible = true
                    } else {
                        trackAccept.isVisible = true
                        trackCancel.isVisible = false
                        downloadProgress.isVisible = false
                    }
                } else {
                    // setStopped already resets the accept, cancel and progress visibility for
                    // stopped rows.
                    setStopped()
                    trackBookmark.translationX = resources.getDimension(R.dimen.music_library_accept_start_translation)
                    buttonsContainer.translationX = resources.getDimension(R.dimen.music_library_accept_start_translation)
                }

                setListeners(binding, data)
            }
        }

        /**
         * Animates from the offset of the previous state to that of the new one. Listeners are
         * rebound so that taps pass the updated Track.
         */
        fun onBindPlayingState(data: Track) {
            val resources = binding.root.resources

            val translateFrom: Float
            val translateTo: Float
            if (data.isPlaying) {
                setPlaying()
                translateFrom = resources.getDimension(R.dimen.music_library_accept_start_translation)
                translateTo = resources.getDimension(R.dimen.music_library_accept_end_translation)
            } else {
                setStopped()
                translateFrom = resources.getDimension(R.dimen.music_library_accept_end_translation)
                translateTo = resources.getDimension(R.dimen.music_library_accept_start_translation)
            }
            setTranslations(translateFrom, translateTo)

            setListeners(binding, data)
        }

        /**
         * Sets the progress bar value directly and does not check whether the row is playing.
         */
        fun updatePlayingProgress(progress: Int) {
            binding.trackProgress.progress = progress
        }

        private fun setTranslations(from: Float, to: Float) {
            // Both views receive the same animated value on every frame, so they move together.
            ValueAnimator.ofFloat(from, to).apply {
                duration = ANIMATION_DURATION
                addUpdateListener {
                    binding.trackBookmark.translationX = it.animatedValue as Float
                    binding.buttonsContainer.translationX = it.animatedValue as Float
                }
                start()
            }
        }

        private fun setPlaying() {
            binding.run {
                background.setBackgroundColor(
                    root.resources.getColor(
                        R.color.musicLibraryTrackBackgroundGray
                    )
                )
                trackProgress.show()
                playStopView.setImageResource(CoreR.drawable.ic_music_library_stop)
            }
        }

        private fun setStopped() {
            binding.run {
                background.setBackgroundColor(
                    root.resources.getColor(
                        R.color.musicLibraryTrackBackgroundWhite
                    )
                )
                // Progress is reset before hiding so that the next playback starts its bar at
                // zero.
                trackProgress.progress = 0
                trackProgress.hide()
                playStopView.setImageResource(CoreR.drawable.ic_music_library_play)
                trackAccept.isVisible = true
                trackCancel.isVisible = false
                downloadProgress.isVisible = false
            }
        }
    }

    interface TrackCallback {
        fun onTogglePlayback(track: Track)
        fun onBookmarkTap(track: Track)
        fun onTrackSelected(track: Track)
        fun onTrackCanceled(track: Track)
    }

    private fun setListeners(binding: ItemMusicLibraryTrackBinding, data: Track) {
        binding.run {
            // Each listener captures this bind's Track, so they are set again on every bind
            // because holders are recycled across positions.
            trackTapArea.setOneFirePerIntervalClickListener { trackCallback.onTogglePlayback(data) }
            trackAccept.setOneFirePerIntervalClickListener { trackCallback.onTrackSelected(data) }
            trackCancel.setOneFirePerIntervalClickListener { trackCallback.onTrackCanceled(data) }
            trackBookmark.setOneFirePerIntervalClickListener { trackCallback.onBookmarkTap(data) }
        }
    }

    internal inner class ReposLoadStateViewHolder(
        val binding: ItemMusicLibraryLoadMoreBinding,
        onLoadMore: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Set once per holder, since the load-more callback does not depend on position.
            binding.loadMore.setOneFirePerIntervalClickListener { onLoadMore.invoke() }
        }

        fun bind(item: MusicLibraryPlaceholderState) {
            // Loading hides the button, shows the progress bar and returns early so the bar stays
            // visible. LoadMore, Idle and LoadingFirstData fall through to hide the bar, and any
            // other state leaves both views as they were.
            when (item) {
                LoadMore -> binding.loadMore.visibility = View.VISIBLE
                Idle -> binding.loadMore.visibility = View.GONE
                LoadingFirstData -> binding.loadMore.visibility = View.GONE
                Loading -> {
                    binding.loadMore.visibility = View.GONE
                    binding.progressBar.visibility = View.VISIBLE
                    return
                }
                else -> return
            }

            binding.progressBar.visibility = View.GONE
        }
    }
}
