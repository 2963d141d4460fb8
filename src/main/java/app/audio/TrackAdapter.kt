/*
 * Shows a list of audio tracks in which one selected row expands with a playback slider and one
 * playing row, if its track is not cached, shows a download spinner in place of its buttons. The
 * adapter keeps shared row state: selection, playing row, slider position and maximum, and a
 * progress flag. Each setter changes that state and asks for the affected rows to be rebound, and
 * bind reads it to draw each row. Taps, slider drags and buttons reach the constructor callbacks
 * with the row's adapter position, after a connectivity check where the network is needed.
 */
package app.audio

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R
import databinding.ItemTrackBinding
import download.Connectivity
import util.ToastUtil
import util.hide
import util.setVisible
import util.show

class TrackAdapter(
    private val seekTo: (Long) -> Unit,
    private val onUseClick: (Int) -> Unit,
    private val onDownloadClick: (Int) -> Unit,
    private val onItemClick: (Int, AudioTrack) -> Unit,
    private val onCopyClick: (String) -> Unit
) : ListAdapter<AudioTrack, TrackAdapter.TrackViewHolder>(
    ITEM_CALLBACK
) {
    private var showProgress = false
    private var playbackPosition = 0f
    private var sliderMax = 100f
    /**
     * Starts at NO_POSITION so that no row matches as selected in bind until a selection is set.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var playingPosition = RecyclerView.NO_POSITION

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val binding = ItemTrackBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TrackViewHolder(binding)
    }

    fun setShowProgress(show: Boolean) {
        showProgress = show
        notifyItemChanged(selectedPosition)
    }

    /**
     * Only the selected row shows the slider, so only that row is rebound.
     */
    fun setPlaybackPosition(position: Long) {
        playbackPosition = position.toFloat()
        notifyItemChanged(selectedPosition)
    }

    fun setSliderMax(max: Long) {
        sliderMax = max.toFloat()
        notifyItemChanged(selectedPosition)
    }

    /**
     * Both the old and the new row are rebound so the previous playing row drops its download
     * spinner.
     */
    fun setPlayingPosition(position: Int) {
        val oldPosition = playingPosition
        playingPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(playingPosition)
    }

    fun setSelectedPosition(position: Int) {
        // Reset before the rebind so the newly selected row's slider starts at zero, not at the
        // last track's position.
        playbackPosition = 0f
        val oldPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    companion object {
        private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<AudioTrack>() {
            override fun areItemsTheSame(oldItem: AudioTrack, newItem: AudioTrack): Boolean {
                // Identity comparison: an equal but newly created track counts as a different
                // item, so DiffUtil removes it and inserts it again rather than updating it in
                // place.
                return oldItem === newItem
            }

            override fun areContentsTheSame(oldItem: AudioTrack, newItem: AudioTrack): Boolean {
                return oldItem == newItem
            }
        }
    }

    inner class TrackViewHolder(private val binding: ItemTrackBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.APPtitle.setHorizontallyScrolling(true)
            // Registered once per holder rather than in bind, so listeners do not pile up when the
            // holder is reused.
            binding.seekBar.addOnChangeListener { slider, value, fromUser ->
                onSliderChanged(slider, value, fromUser)
            }
        }

        private fun onSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
            // Only drags by the user seek, so values set in bind do not call seekTo back.
            if (fromUser) seekTo(value.toLong())
        }

        private fun onItemClicked(data: AudioTrack, view: View) {
            // A cached track can be played without a network connection.
            if (data.isCached() || Connectivity.isConnected()) {
                onItemClick(bindingAdapterPosition, data)
            } else {
                ToastUtil.showToast(
                    view.context,
                    view.context.getString(R.string.no_internet_connection)
                )
            }
        }

        private fun onUseClicked(view: View) {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onUseClick(position)
        }

        private fun onDownloadClicked(view: View) {
            if (Connectivity.isConnected()) {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onDownloadClick(position)
            } else {
                ToastUtil.showToast(
                    view.context,
                    view.context.getString(R.string.no_internet_connection)
                )
            }
        }

        private fun onCopyClicked(data: AudioTrack, view: View) {
            // For attribution "A" and url "u" this sends "A \n\n url: u".
            onCopyClick("${data.attribution} \n\n url: ${data.url}")
        }

        fun bind(data: AudioTrack) {
            with(binding) {
                root.setOnClickListener { onItemClicked(data, it) }
                tvUse.setOnClickListener { onUseClicked(it) }
                tvDownload.setOnClickListener { onDownloadClicked(it) }
                APPcopy.setOnClickListener { onCopyClicked(data, it) }

                // The holder's current position is compared with the adapter-wide state to decide
                // how this row looks.
                val position = bindingAdapterPosition
                val isSelected = selectedPosition == position
                val isPlaying = playingPosition == position

                APPtitle.text = data.title
                APPdate.text = data.duration
                description.text = data.attribution
                trackInfo.setVisible(isSelected)
                attributions.setVisible(!data.isLocal)
                // The title's selected state is set opposite to the row's selection.
                APPtitle.isSelected = !isSelected

                if (isSelected) {
                    root.setBackgroundColor(Color.BLACK)
                    progressBar.setVisible(showProgress)
                    if (sliderMax != seekBar.value)
                        seekBar.valueTo = sliderMax
                    APPStatusBtn.setImageResource(R.drawable.ic_pause)

                    // The value is set only when it lies within the slider's range, which the
                    // Material Slider enforces; with valueTo 30000, a position of 31000 leaves the
                    // slider unchanged.
                    val (min, max) = seekBar.run { valueFrom to valueTo }
                    if (min <= playbackPosition && playbackPosition <= max) {
                        seekBar.value = playbackPosition
                    }
                } else {
                    root.setBackgroundColor(Color.TRANSPARENT)
                    // Recycled holders may have shown another row's progress, so the slider is
                    // cleared.
                    seekBar.value = 0f
                    progressBar.setVisible(false)
                    APPStatusBtn.setImageResource(R.drawable.ic_play)
                }


                // A cached track shows Use, an uncached playing track shows only the spinner, and
                // any other track shows Download.
                if (data.isCached()) {
                    tvDownload.hide()
                    tvUse.show()
                } else {
                    if (isPlaying) {
                        tvDownload.hide()
                        tvUse.hide()
                        progressDownload.show()
                        // Returning here skips the spinner hide below, so it stays visible.
                        return
                    } else {
                        tvDownload.show()
                        tvUse.hide()
                    }
                }
                progressDownload.hide()
            }
        }
    }
}
