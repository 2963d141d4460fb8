/*
 * Hosts the multi-clip trimmer: a preview surface, a row of clip thumbnails ending in an add item,
 * a row of action buttons, and one of four panels under the preview (timeline, single-clip trim,
 * aspects or transitions). VideoTrimmerViewModel owns all clip state. The fragment forwards taps,
 * drags, trim-handle moves and volume changes to it, and renders its LiveData and thumbnail flows.
 * The surface callbacks take and give back the player, so playback exists only while the surface
 * does. The host hears through ActionCallback: ready when the view is built or gallery clips
 * arrive, and back on cancel. The done result is handled by VideoTrimmerResultObserver.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentVideoTrimmerBinding
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel.Panel
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R as AppR
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

/**
 * The trimmer screen: the preview of all clips, the clips as thumbnails (tap to edit one, hold to
 * move it, the last item adds clips from the gallery), the actions on the edited clip, and the
 * panels of the single-clip trimmer, the aspects and the transitions.
 */
class VideoTrimmerFragment : SdkBaseFragment(),
    AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback,
    DraggableVideoThumbCallback.ActionCallback,
    TrimmerView.ActionCallback {

    /** What the host does when the trimmer is done or left. */
    interface ActionCallback {
        fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, audioTrackData: TrackData?)
        fun onTrimmerBack()
        fun onTrimmerReady()
    }

    companion object {
        private const val TAG = "VideoTrimmerFragment"
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_AUDIO_TRACK = "EXTRA_AUDIO_TRACK"
        private const val EXTRA_CHUNKED_EXPORT = "EXTRA_CHUNKED_EXPORT"
        private const val EXTRA_TARGET_ASPECT = "EXTRA_TARGET_ASPECT"
        private const val EXTRA_RECORDING_WITHOUT_MASK = "EXTRA_RECORDING_WITHOUT_MASK"

        fun newInstance(
            videoRangeList: VideoRangeList,
            audioTrackData: TrackData?,
            needToUseChunkedExport: Boolean,
            targetAspect: AspectSettings?,
            enableRecordingWithoutMask: Boolean
        ): VideoTrimmerFragment = VideoTrimmerFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRangeList,
                EXTRA_AUDIO_TRACK to audioTrackData,
                EXTRA_CHUNKED_EXPORT to needToUseChunkedExport,
                EXTRA_TARGET_ASPECT to targetAspect,
                EXTRA_RECORDING_WITHOUT_MASK to enableRecordingWithoutMask
            )
        }
    }

    /**
     * Internal rather than private, so other code in the module that is handed this fragment can
     * reach the views; it throws outside the view's lifetime.
     */
    internal val binding get() = _binding!!
    private var _binding: FragmentVideoTrimmerBinding? = null

    /**
     * The view model outlives configuration changes, which is why onCreate loads the clips only on
     * a first start.
     */
    internal val trimmerViewModel: VideoTrimmerViewModel by viewModel()

    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    internal var actionCallback: ActionCallback? = null

    private var thumbsAdapter: ThumbsAdapter? = null

    /**
     * The last thumbnail size the timeline asked for, kept so a change of clips can reload
     * thumbnails at the same size. It is null until the timeline has measured.
     */
    private var timelineThumbParams: TimelineVideoContainerView.ThumbParams? = null

    /**
     * The timeline shows the clips' thumbnails and seeks the preview; it holds no effects. A tap
     * on a clip selects it and shows the transitions that can follow it.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        // This timeline carries no effects, so the effect hooks below are empty or return the
        // effect unchanged.
        override fun getAspectRatio(): Float = trimmerViewModel.thumbAspectRatio()
        override fun changeEffectSelection(effect: TimedEffect?) = Unit
        override fun getFormattedDuration(duration: Long): String =
            trimmerViewModel.timelineDurationFormatter.format(duration)
        override fun incrementTimelineCount(indexByOrder: Boolean) = Unit
        override fun onActionStarted(action: TimelineAction) = Unit
        override fun onEffectChanged(effect: TimedEffect) = Unit
        override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
            timelineThumbParams = thumbParams
            trimmerViewModel.loadTimelineThumbs(
                thumbParams.imageWidth, thumbParams.imageHeight, thumbParams.numImagesPerScreen
            )
        }
        override fun onPositionChanged(positionMs: Long, fromUser: Boolean, isSeeking: Boolean) {
            // Only the user's drags seek. Positions the timeline reports as it follows the player
            // are not sent back, since they would seek the player to where it already is.
            if (fromUser) trimmerViewModel.seekTo(positionMs)
        }
        override fun recalculateEffect(baseEffect: TimedEffect): TimedEffect = baseEffect
        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false
        override fun onVideoRangeClicked(range: VideoRecordRange?) {
            // indexOf gives -1 for a null range or one no longer in the list, and then the
            // selection stays as it was.
            val index = trimmerViewModel.currentVideoRecordRanges.indexOf(range)
            if (index >= 0) trimmerViewModel.thumbSelectVideo(index)
            // showPanel toggles, so if the transitions panel is already open this tap closes it
            // back to the timeline.
            trimmerViewModel.showPanel(Panel.TRANSITIONS)
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        // onOpen takes a player sized for the session's aspect and starts the current clips.
        // onClose gives the player back, and the clips stay in the view model.
        override fun surfaceCreated(holder: SurfaceHolder) = trimmerViewModel.onOpen(holder)
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
        override fun surfaceDestroyed(holder: SurfaceHolder) = trimmerViewModel.onClose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements ActionCallback is preferred over the activity. With
        // neither, every call to the host is dropped after a single warning.
        actionCallback = when {
            parentFragment is ActionCallback -> parentFragment as ActionCallback
            context is ActionCallback -> context
            else -> null.also { Log.w(TAG, "No ${ActionCallback::class.java.simpleName} to report to") }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the view model already holds the edited clips, and reading the arguments
        // again would undo the user's edits. A missing range list becomes an empty one.
        if (savedInstanceState == null) {
            val args = requireArguments()
            trimmerViewModel.setVideoRanges(
                args.getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)?.data.orEmpty(),
                args.getParcelable(EXTRA_AUDIO_TRACK),
                args.getParcelable(EXTRA_TARGET_ASPECT)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoTrimmerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
        observeTrimResult()
        actionCallback?.onTrimmerReady()
    }

    override fun onPause() {
        trimmerViewModel.pauseVideo()
        super.onPause()
    }

    override fun onDestroyView() {
        // Removing the callback first keeps a later surface destroy from calling onClose a second
        // time.
        binding.trimSurfaceView.holder.removeCallback(surfaceCallback)
        trimmerViewModel.onClose()
        // The adapter belongs to the destroyed view; initViews builds a new one.
        thumbsAdapter = null
        super.onDestroyView()
        // Set after super, so nothing in the teardown finds a null binding.
        _binding = null
    }

    override fun onDetach() {
        actionCallback = null
        super.onDetach()
    }

    /** Clips the host imported from the gallery for this screen. */
    fun addFromGallery(ranges: List<VideoRecordRange>) {
        // The view model keeps only what fits under maxMediaSources. With a limit of 10, 8 clips
        // and 4 picked, the first 2 are added and an error message is shown.
        trimmerViewModel.addFromGallery(ranges)
        // The host closes the gallery over the trimmer.
        actionCallback?.onTrimmerReady()
    }

    /** The import failed: its slideshow files go. */
    fun clearLastCreatedSlideshows() {
        // The view model collects the paths the current clips play from and passes them in a
        // SlideshowFileFilter to the session helper's clearFiles.
        trimmerViewModel.clearLastCreatedSlideshows()
    }

    internal fun observeTrimResult() {
        // The observer gets the same duration limits that performDoneAction checks before it
        // reports a Failure.
        trimmerViewModel.trimResult.observe(
            viewLifecycleOwner,
            VideoTrimmerResultObserver(
                this,
                requireContext(),
                trimmerViewModel.editorConfig.minTotalVideoDurationMs,
                trimmerViewModel.editorConfig.maxTotalVideoDurationMs
            )
        )
    }

    private fun initViews() = with(binding) {
        trimSurfaceView.holder.addCallback(surfaceCallback)
        trimPlayButton.setOneFirePerIntervalClickListener { trimmerViewModel.togglePlayback() }
        trimmerActionCancelButton.setOneFirePerIntervalClickListener { actionCallback?.onTrimmerBack() }
        // Too short or too long a total ends in a Failure. Otherwise the view model reports
        // Progress, and then Success once the session is stored.
        trimmerActionDoneButton.setOneFirePerIntervalClickListener { trimmerViewModel.performDoneAction() }
        trimAspectBtn.setOneFirePerIntervalClickListener { trimmerViewModel.showPanel(Panel.ASPECTS) }
        trimmerTimelineView.setActionCallback(timelineCallback)
        singleTrimmerView.actionCallback = this@VideoTrimmerFragment

        // The clips adapter comes first and the add item last, so a clip's position in the list
        // equals its index in currentVideoRecordRanges, and the add item sits at index size.
        val clipsAdapter = ThumbsAdapter(
            imageLoader,
            trimmerViewModel.timelineDurationFormatter,
            VideoThumbSelectHandler(this@VideoTrimmerFragment)
        ).also { thumbsAdapter = it }
        trimmerThumbsRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        trimmerThumbsRecyclerView.adapter = ConcatAdapter(clipsAdapter, AddClipsAdapter(::openGallery))
        ItemTouchHelper(DraggableVideoThumbCallback(this@VideoTrimmerFragment))
            .attachToRecyclerView(trimmerThumbsRecyclerView)

        trimmerTimelineActionButtonsRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        trimmerTimelineActionButtonsRecyclerView.adapter = TrimmerActionButtonsAdapter(::onActionClicked)

        trimmerAspectsRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // Aspect and transition picks go straight to the view model, which rebuilds the checked
        // list it publishes.
        trimmerAspectsRecyclerView.adapter = AspectSettingsAdapter(trimmerViewModel::selectAspect)

        trimmerTransitionsRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        trimmerTransitionsRecyclerView.adapter = TransitionsAdapter(trimmerViewModel::selectTransition)
    }

    private fun observeViewModel() {
        val owner = viewLifecycleOwner
        // thumbsAdapter is null only between onDestroyView and the next initViews.
        trimmerViewModel.checkableVideoThumbs.observe(owner) { thumbsAdapter?.submitList(it) }
        trimmerViewModel.trimmerActions.observe(owner) {
            (binding.trimmerTimelineActionButtonsRecyclerView.adapter as TrimmerActionButtonsAdapter).submitList(it)
        }
        trimmerViewModel.aspects.observe(owner) {
            (binding.trimmerAspectsRecyclerView.adapter as AspectSettingsAdapter)
                .submitList(it, AspectSelectionScroller(this, it))
        }
        trimmerViewModel.transitions.observe(owner) {
            (binding.trimmerTransitionsRecyclerView.adapter as TransitionsAdapter)
                .submitList(it, TransitionSelectionScroller(this, it))
        }
        trimmerViewModel.videoData.observe(owner) { data ->
            binding.trimmerTimelineView.setVideoRanges(data.ranges)
            binding.trimmerTimelineView.updateTotalDuration(data.ranges.calculateDuration())
            // On each change of clips, the timeline gets the new ranges and total duration, and
            // its thumbnails are reloaded at the cached size. Before the timeline has measured,
            // the first load comes from onLoadThumbs instead.
            timelineThumbParams?.let {
                trimmerViewModel.loadTimelineThumbs(it.imageWidth, it.imageHeight, it.numImagesPerScreen)
            }
        }
        trimmerViewModel.timelineThumbsMeta.observe(owner) { binding.trimmerTimelineView.setThumbsMeta(it) }
        trimmerViewModel.panel.observe(owner) { panel ->
            with(binding) {
                // Exactly one panel is visible at a time, and the trim time labels show only with
                // the trim view.
                trimmerTimelineView.isVisible = panel == Panel.TIMELINE
                // Invisible, not gone, so that it has its size before it gets its params.
                singleTrimmerView.isInvisible = panel != Panel.TRIM
                singleTrimmerCurrentTimeView.isVisible = panel == Panel.TRIM
                singleTrimmerTotalTimeView.isVisible = panel == Panel.TRIM
                trimmerAspectsRecyclerView.isVisible = panel == Panel.ASPECTS
                trimmerTransitionsRecyclerView.isVisible = panel == Panel.TRANSITIONS
            }
        }
        // The rotation is the edited clip's. When currentWindow points past the clips, the view
        // keeps its previous rotation.
        trimmerViewModel.singleTrimmerParams.observe(owner) { params ->
            binding.singleTrimmerView.thumbsRotation =
                trimmerViewModel.currentVideoRecordRanges.getOrNull(trimmerViewModel.currentWindow)?.rotation
                    ?: binding.singleTrimmerView.thumbsRotation
            // A view made again (on a return from the gallery) gets its size at its first layout.
            binding.singleTrimmerView.let { trimmer -> trimmer.doOnLayout { trimmer.setParams(params) } }
            // The total shown is the selected range's length, upper minus lower: 2_000..7_500
            // shows 5_500 ms, formatted.
            binding.singleTrimmerTotalTimeView.text = trimmerViewModel.timelineDurationFormatter.format(
                params.videoPositionRangeMs.upper - params.videoPositionRangeMs.lower
            )
        }
        trimmerViewModel.playerPositionMs.observe(owner) { positionMs ->
            binding.singleTrimmerView.setPlayerPosition(positionMs)
            binding.trimmerTimelineView.setPlayerPosition(positionMs)
            binding.singleTrimmerCurrentTimeView.text = trimmerViewModel.timelineDurationFormatter.format(positionMs)
        }
        // The icon shows what a tap will do: pause while PLAYING, play in every other state.
        trimmerViewModel.playerState.observe(owner) {
            binding.trimPlayButton.setImageResource(
                if (it == PlayerState.PLAYING) R.drawable.ic_player_action_pause else R.drawable.ic_player_action_play
            )
        }
        // Each message is shown once; a repeat delivery to a rebuilt view gives null.
        trimmerViewModel.errorMessage.observe(owner) { event ->
            event.getContentIfNotHandled()?.let { showSnackbar(binding.trimmerParentView, it) }
        }
        // Both collectors run in the view's lifecycle scope, so they stop when the view is
        // destroyed.
        owner.lifecycleScope.launch { CollectTimelineThumbs(this@VideoTrimmerFragment, trimmerViewModel).invoke(this) }
        owner.lifecycleScope.launch { CollectSingleThumbs(this@VideoTrimmerFragment, trimmerViewModel).invoke(this) }
    }

    private fun onActionClicked(action: TrimmerAction) {
        // The volume action is handled here because the view model ignores ADJUST_VOLUME. Playback
        // pauses first, and getVolumeParams records the current volumes so a discard can restore
        // them.
        if (action == TrimmerAction.ADJUST_VOLUME) {
            trimmerViewModel.pauseVideo()
            AdvancedAudioVolumeBottomSheet.newInstance(params = trimmerViewModel.getVolumeParams())
                .show(childFragmentManager, AdvancedAudioVolumeBottomSheet.TAG)
        } else {
            trimmerViewModel.onActionClicked(action)
        }
    }

    private fun openGallery() {
        // A null result means there is no room for more clips, and the view model has already
        // posted the error. The Content branch only logs, since picked clips reach this screen
        // through the host and addFromGallery.
        when (val result = trimmerViewModel.requestGalleryContent(requireContext())) {
            is ContentFeatureProvider.Result.RequestUi ->
                trimmerViewModel.handleGalleryContent(WeakReference(this), result.intent)
            is ContentFeatureProvider.Result.Content -> Log.w(TAG, "Gallery content comes through the host")
            null -> Unit
        }
    }

    // region DraggableVideoThumbCallback.ActionCallback

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // The view model ignores positions outside the clips, such as the add item: with 3 clips,
        // a drop at position 3 changes nothing.
        trimmerViewModel.moveClip(fromPosition, toPosition)
    }

    override fun changeSelection(position: Int, selected: Boolean) {
        // Only a selection acts; a deselect leaves the edited clip as it is.
        if (selected) trimmerViewModel.thumbSelectVideo(position)
    }

    /**
     * A single clip has nothing to change places with.
     */
    override fun isDraggingAllowed(): Boolean = trimmerViewModel.currentVideoRecordRanges.size > 1

    // endregion

    // region TrimmerView.ActionCallback

    override fun onLoadThumbs(thumbParams: TrimmerView.ThumbParams) {
        trimmerViewModel.onSingleTrimmerThumbsRequested(thumbParams)
    }

    override fun onRangeChanged(range: Range<Long>, position: Long, isInProgress: Boolean) {
        // The player position is not used. The view model stores the range at once, but rebuilds
        // the clips and the preview only when isInProgress is false.
        trimmerViewModel.onTrimRangeChanged(range, isInProgress)
    }

    // endregion

    // region AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback

    override fun onAdvancedOriginalVolumeChanged(volume: Int) = trimmerViewModel.setOriginalVolume(volume)

    override fun onAdvancedAdditionalVolumeChanged(volume: Int) = trimmerViewModel.setAdditionalVolume(volume)

    /**
     * The previous values passed by the sheet are ignored. The view model restores the volumes it
     * recorded when the sheet opened.
     */
    override fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?) =
        trimmerViewModel.discardVolumeChanges()

    /**
     * Stores the volumes in the session and replays the clips from the start.
     */
    override fun onAdvancedVolumeApply() = trimmerViewModel.applyVolumeChanges()

    override fun onVolumeChangeInProgress(inProgress: Boolean) {
        // Playback pauses while a slider is held and resumes when it is let go.
        if (inProgress) trimmerViewModel.pauseVideo() else trimmerViewModel.playVideo()
    }

    // endregion

    /** The one item after the clips that opens the gallery to add more: its image with its word below. */
    private class AddClipsAdapter(private val onAdd: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Always one item: the add button after the clips.
         */
        override fun getItemCount() = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The item is a square, gallery_thumb_size on each side.
            val size = parent.resources.getDimensionPixelSize(R.dimen.gallery_thumb_size)
            val view = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(size, size)
                gravity = Gravity.CENTER
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_trimmer_add, 0, 0)
                setText(AppR.string.trimmer_add)
                setTextColor(Color.WHITE)
                textSize = 11f
                setOneFirePerIntervalClickListener { onAdd() }
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        /**
         * The item has no data, so binding does nothing.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
    }
}
