/*
 * Shows a browsable list of track categories, subcategories and tracks in a RecyclerView and
 * forwards every tap and seek gesture to an ActionCallback. For each item, getItemViewType picks a
 * layout, onCreateViewHolder builds the matching holder, and onBind stores the item in the row's
 * tag. Click listeners are attached once per holder and read the current item back from that tag.
 * Track rows also check local files on a background dispatcher and dim rows that fail. Each track
 * holder keeps its own coroutine scope, which a new check or recycling cancels.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.databinding.ItemCategoryBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemSubcategoryBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemTrackBinding
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * minTrackDurationMs is handed unchanged to the validator when a local track is checked.
 * imageLoader is public so the nested holders and outside code can reach it.
 */
class AudioBrowserAdapter(
    val imageLoader: ImageLoader,
    private val actionCallback: ActionCallback,
    private val durationFormatter: DurationFormatter,
    private val trackDataValidator: TrackDataValidator,
    private val minTrackDurationMs: Long
) : ListAdapter<BrowserTrackData, AbstractViewHolder<out BrowserTrackData>>(DIFF_CALLBACK) {

    /**
     * Seek gestures arrive as onStartCurrentTrackPositionChange, then any number of
     * onCurrentTrackPositionChanged calls, then onStopCurrentTrackPositionChange. Positions are in
     * the same milliseconds unit as the seek bar maximum.
     */
    interface ActionCallback {
        fun onOpenCategory(category: BrowserTrackData.Category)
        fun onTrackSelected(track: BrowserTrackData.Track)
        fun onTogglePlayback(track: BrowserTrackData.Track)
        fun onCurrentTrackPositionChanged(position: Long)
        fun onStopCurrentTrackPositionChange()
        fun onStartCurrentTrackPositionChange()
        fun onStartDownloading(track: BrowserTrackData.Track)
        fun onCancelDownloading(track: BrowserTrackData.Track)
    }

    /**
     * Ids come from getItemId, so with stable ids two items with equal hashCode values would share
     * an id.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * The Int hashCode is only widened to Long, so ids stay within the Int range.
     */
    override fun getItemId(position: Int): Long =
        getItem(position).hashCode().toLong()

    /**
     * A category with subcategories gets the category layout, and a leaf category gets the
     * subcategory layout. For example, a category whose hasSubCategories is false maps to
     * VIEW_TYPE_SUB_CATEGORY (3).
     */
    override fun getItemViewType(position: Int): Int =
        when (val item = getItem(position)) {
            is BrowserTrackData.Track -> VIEW_TYPE_TRACK
            is BrowserTrackData.Category ->
                if (item.trackCategory.hasSubCategories) VIEW_TYPE_CATEGORY
                else VIEW_TYPE_SUB_CATEGORY
        }

    /**
     * The unchecked cast depends on getItemViewType and onCreateViewHolder pairing each item kind
     * with the holder that accepts it.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<out BrowserTrackData>, position: Int) {
        val item = getItem(position)
        @Suppress("UNCHECKED_CAST")
        (holder as AbstractViewHolder<BrowserTrackData>).onBind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<out BrowserTrackData> {
        parent.context.layoutInflater
        return when (viewType) {
            VIEW_TYPE_TRACK -> TrackViewHolder(
                ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            VIEW_TYPE_CATEGORY -> CategoryViewHolder(
                ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            VIEW_TYPE_SUB_CATEGORY -> SubcategoryViewHolder(
                ItemSubcategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            else -> throw IllegalArgumentException("Unknown viewType")
        }
    }

    /**
     * Cancelling validation here stops a late result from changing a row that has been reused for
     * a different track.
     */
    override fun onViewRecycled(holder: AbstractViewHolder<out BrowserTrackData>) {
        super.onViewRecycled(holder)
        if (holder is TrackViewHolder) {
            holder.onViewRecycled()
        }
    }

    /**
     * Binds the same category fields as CategoryViewHolder, but into the subcategory layout.
     */
    inner class SubcategoryViewHolder(
        val binding: ItemSubcategoryBinding
    ) : AbstractViewHolder<BrowserTrackData.Category>(binding.root) {

        init {
            // The listener is set once, and the item is read from the tag that onBind writes. A
            // tap before the first bind, or on a tag of another type, does nothing.
            containerView.setOneFirePerIntervalClickListener {
                val item = it.tag as? BrowserTrackData.Category ?: return@setOneFirePerIntervalClickListener
                actionCallback.onOpenCategory(item)
            }
        }

        override fun onBind(data: BrowserTrackData.Category) {
            containerView.tag = data

            imageLoader.loadImage(
                binding.categoryImageView, data.trackCategory.imageUri,
                R.drawable.ic_category_placeholder
            )
            binding.categoryName.text = data.trackCategory.title
        }
    }

    /**
     * Binds the item for categories that contain subcategories.
     */
    inner class CategoryViewHolder(
        val binding: ItemCategoryBinding
    ) : AbstractViewHolder<BrowserTrackData.Category>(binding.root) {

        init {
            containerView.setOneFirePerIntervalClickListener {
                val item = it.tag as? BrowserTrackData.Category ?: return@setOneFirePerIntervalClickListener
                actionCallback.onOpenCategory(item)
            }
        }

        override fun onBind(data: BrowserTrackData.Category) {
            containerView.tag = data

            imageLoader.loadImage(
                binding.categoryImageView, data.trackCategory.imageUri,
                R.drawable.ic_category_placeholder
            )
            binding.categoryName.text = data.trackCategory.title
        }
    }

    inner class TrackViewHolder(
        val binding: ItemTrackBinding
    ) : AbstractViewHolder<BrowserTrackData.Track>(binding.root) {

        /**
         * Stays null until the first validation runs, and is reset to null on recycle. Each
         * validation replaces it with a fresh scope.
         */
        private var trackValidationScope: CoroutineScope? = null

        init {
            setListeners()
        }

        private fun setListeners() {
            with(binding) {
                // A local track is selected directly and a remote track starts downloading. Any
                // other source is ignored.
                trackUseBtn.setOneFirePerIntervalClickListener {
                    val track = containerView.tag as? BrowserTrackData.Track ?: return@setOneFirePerIntervalClickListener
                    when (track.durationTrackData.source) {
                        TrackSource.LOCAL -> actionCallback.onTrackSelected(track)
                        TrackSource.REMOTE -> actionCallback.onStartDownloading(track)
                        else -> {
                            /* NO OP */
                        }
                    }
                }
                containerView.setOneFirePerIntervalClickListener {
                    val track = it.tag as? BrowserTrackData.Track ?: return@setOneFirePerIntervalClickListener
                    actionCallback.onTogglePlayback(track)
                }
                // Only changes made by the user are forwarded, so progress set through
                // updatePlayingProgress is not echoed back to the callback.
                trackSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (fromUser) {
                            actionCallback.onCurrentTrackPositionChanged(progress.toLong())
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        actionCallback.onStartCurrentTrackPositionChange()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        actionCallback.onStopCurrentTrackPositionChange()
                    }
                })

                trackDownloadingCancelButton.setOneFirePerIntervalClickListener {
                    val track = containerView.tag as? BrowserTrackData.Track ?: return@setOneFirePerIntervalClickListener
                    actionCallback.onCancelDownloading(track)
                }
            }
        }

        /**
         * Writing containerView.tag here is what lets the click listeners find the bound track.
         */
        private fun setTrackDataSource(track: BrowserTrackData.Track) {
            containerView.tag = track
            with(binding) {
                trackUseBtn.tag = track.durationTrackData
                trackName.text = track.durationTrackData.title
                trackDuration.text = durationFormatter.format(track.durationTrackData.durationMs)
            }
        }

        /**
         * While downloading, the cancel button and animation replace the use button.
         */
        private fun changeDownloadingState(isDownloading: Boolean) {
            with(binding) {
                trackUseBtn.isVisible = !isDownloading
                trackDownloadingCancelButton.isVisible = isDownloading
                trackDownloadingAnimationView.isVisible = isDownloading
            }
        }

        private fun changeActiveState(isActive: Boolean) {
            containerView.isActivated = isActive
            binding.trackSeekBar.isVisible = isActive
        }

        /**
         * Each bind first resets the row to valid, then applies the playing and downloading
         * states. Downloading therefore hides the use button even though changeValidState(true)
         * just showed it.
         */
        override fun onBind(data: BrowserTrackData.Track) {
            with(binding) {
                containerView.isActivated = data.isPlaying
                trackSeekBar.isVisible = data.isPlaying
                // The maximum is the duration in milliseconds, so seek progress and callback
                // positions use the same unit.
                trackSeekBar.max = data.durationTrackData.durationMs.toInt()
                setTrackDataSource(data)
                changeValidState(true)
                changeActiveState(data.isPlaying)
                changeDownloadingState(data.isDownloading)
                // Only idle rows are validated. Playing or downloading rows stay shown as valid.
                if (!data.isDownloading && !data.isPlaying) {
                    performTrackValidation(data.durationTrackData)
                }
            }
        }

        /**
         * The previous scope is cancelled first, so only the latest bind's result reaches the
         * views. Non-local tracks count as valid without a check. Local tracks are valid only when
         * the validator returns ACCEPTABLE for the URI and minimum duration. The check runs on
         * Dispatchers.Default and the result is applied on Main.
         */
        private fun performTrackValidation(data: DurationTrackData) {
            trackValidationScope?.cancel()
            trackValidationScope = CoroutineScope(Dispatchers.Main).apply {
                launch {
                    val isValid =
                        withContext(Dispatchers.Default) {
                            data.source != TrackSource.LOCAL ||
                                    (trackDataValidator.validateByUri(data.uri, minTrackDurationMs)
                                            == TrackDataValidationResult.ACCEPTABLE)
                        }
                    changeValidState(isValid)
                }
            }
        }

        /**
         * An invalid row hides its duration and use button, shows the error image, and drops to
         * 0.4 alpha.
         */
        internal fun changeValidState(isValid: Boolean) {
            with(binding) {
                trackDuration.isVisible = isValid
                trackErrorImage.isVisible = !isValid
                trackUseBtn.isVisible = isValid
                trackItemParentView.alpha = if (isValid) VALID_TRACK_ALPHA else INVALID_TRACK_ALPHA
            }
        }

        /**
         * Called from the adapter's onViewRecycled.
         */
        fun onViewRecycled() {
            trackValidationScope?.cancel()
            trackValidationScope = null
        }

        /**
         * The position is in milliseconds and is narrowed to Int to match the seek bar's maximum.
         */
        fun updatePlayingProgress(position: Long) {
            binding.trackSeekBar.progress = position.toInt()
        }
    }

    /**
     * View type values only need to be distinct. The alpha values set full opacity for valid rows
     * and 40 percent for invalid ones.
     */
    companion object {
        private const val VIEW_TYPE_TRACK = 1
        private const val VIEW_TYPE_CATEGORY = 2
        private const val VIEW_TYPE_SUB_CATEGORY = 3
        private const val VALID_TRACK_ALPHA = 1f
        private const val INVALID_TRACK_ALPHA = 0.4f
    }
}
