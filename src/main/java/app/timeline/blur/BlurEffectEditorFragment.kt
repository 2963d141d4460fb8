/*
 * A fragment screen for editing blur shapes placed over a video: it reads the video ranges and an
 * optional preselected effect from its arguments, starts a player on a surface, and wires up a
 * timeline, a drawing board and a row of tool buttons. Every widget reports user actions through
 * its callback object to an activity-scoped view model. Live data and a thumbnail flow from that
 * view model are then observed back into the same widgets, so data goes from widget to view model
 * to observer and back to widget. The player is set up in onViewCreated and released in
 * onDestroyView, and the binding exists only between onCreateView and onDestroyView. Leaving the
 * screen goes through a close event, which asks for confirmation only when there are unsaved
 * changes.
 */
package app.timeline.blur

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import app.actions.BlurActions.BlurCircle
import app.actions.BlurActions.BlurDelete
import app.actions.BlurActions.BlurSquare
import app.state.PlaybackBlockReason
import app.resource.ButtonsAdapter
import app.resource.StringResources
import app.ui.binding.TimelineScreenBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

/**
 * Build instances through create so both arguments are in the bundle; the lazy argument properties
 * are first read in onViewCreated.
 */
class BlurEffectEditorFragment : SdkBaseFragment() {

    /**
     * Kept nullable so the view tree is not held after onDestroyView; code reads it through
     * binding(), which throws outside the view's lifetime.
     */
    private var binding: TimelineScreenBinding? = null

    /**
     * Scoped to the host activity, so the same view model instance outlives this fragment's view
     * and any recreation of the fragment.
     */
    private val viewModel by activityViewModel<BlurEffectEditorViewModel>()

    /**
     * No locking (NONE), so it must be first touched on one thread; here that happens in initView.
     * A circle or square is added only when ensureNoEffectSelected returns true, while delete acts
     * on whatever is selected.
     */
    private val effectsAdapter: ButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ButtonsAdapter(viewModel.actionItems()) { action ->
            when (action) {
                is BlurCircle -> {
                    if (viewModel.ensureNoEffectSelected()) {
                        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
                    }
                }

                is BlurSquare -> {
                    if (viewModel.ensureNoEffectSelected()) {
                        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Square)
                    }
                }

                is BlurDelete -> {
                    viewModel.removeSelectedEffect()
                }
            }
        }
    }

    /**
     * Required argument; if it is missing, the first read in onViewCreated throws
     * IllegalArgumentException.
     */
    private val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Absent when the screen opens with no preselected effect.
     */
    private val selectedEffectUuid: ParcelUuid? by lazy(LazyThreadSafetyMode.NONE) {
        // it can be null
        requireArguments().getParcelable<ParcelUuid>(EXTRA_SELECTED_EFFECT_UUID)
    }

    /**
     * Lets the timeline scale, show time pointers and add tracks; effects are never recalculated
     * and effect views are not forced to refresh at once.
     */
    private val timelineActionCallback = object : TimelineContainerView.ActionCallback {

        override fun getAspectRatio(): Float = viewModel.provideThumbAspect()

        override fun getMinEffectDurationMs(): Long = viewModel.minDurationMs

        override val supportsScale: Boolean = true

        override val supportsTimePointers: Boolean = true

        override val supportsTimelineCountIncrement: Boolean = true

        override fun changeEffectSelection(effect: TimedEffect?) {
            // Any effect that is not an ObjectEffect is passed on as null.
            viewModel.toggleSelection(effect as? ObjectEffect)
        }

        override fun getFormattedDuration(duration: Long): String {
            return viewModel.getTimelineDurationFormatter().format(duration)
        }

        override fun incrementTimelineCount(indexByOrder: Boolean) {
            viewModel.duplicateBlurEffects(indexByOrder)
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun onEffectChanged(effect: TimedEffect) {
            // The cast throws ClassCastException if the timeline reports a non-ObjectEffect.
            viewModel.updateEffect(effect as ObjectEffect)
        }

        override fun onLoadThumbs(thumbsParams: TimelineVideoContainerView.ThumbParams) {
            viewModel.requestThumbs(thumbsParams, videoRanges.data)
        }

        override fun onPositionChanged(positionMs: Long, fromUser: Boolean, isSeeking: Boolean) {
            // Narrowed to Int milliseconds; positions past Int.MAX_VALUE (about 24.8 days) would
            // wrap.
            viewModel.setVideoPosition(positionMs.toInt(), fromUser, isSeeking)
        }

        override fun recalculateEffect(baseEffect: TimedEffect): TimedEffect? = null

        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false

    }

    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun cancel() {
            // Cancel uses the same close path as the back button, so unsaved changes still trigger
            // the confirmation.
            viewModel.emitCloseEvent()
        }

        override fun done() {
            // Done saves first and then leaves at once, without the change check.
            viewModel.saveEffects()
            popBackStack()
        }

        override fun switchPlayback() {
            viewModel.togglePlayState()
        }
    }

    private val boardActionCallback = object : BoardView.OnActionCallback {

        // Read from the view model on every access rather than cached.
        override val videoSize: Size
            get() = viewModel.getPreferredVideoSize()

        override fun onClick(effect: ObjectEffect?) {
            if (effect != null) {
                viewModel.selectEffect(effect)
            } else {
                viewModel.clearSelection()
            }
        }

        override fun onDelete(effect: ObjectEffect) {
        }

        override fun onEndAction(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
            // Commits the final coordinates when a gesture ends, while onMove below sends
            // intermediate ones during the drag.
            viewModel.updateEffectPosition(effect, coordinates)
        }

        override fun onMove(effect: ObjectEffect, coordinates: ObjectEffectCoordinatesParams) {
            viewModel.updateCoordinates(effect, coordinates)
        }

        override fun onStartAction(effect: ObjectEffect) {
            viewModel.selectEffect(effect)
        }
    }

    /**
     * Enabled from the start so back always goes through the close event instead of popping
     * directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.emitCloseEvent()
        }
    }

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding().toolsContainer)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with the fragment as lifecycle owner, so it is active only while the fragment
        // is started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TimelineScreenBinding.inflate(inflater, container, false)
        return binding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Surface is detached and the player released before binding is nulled, because both steps
        // read binding().
        viewModel.detachSurface(binding().surfaceView.holder)
        viewModel.releasePlayer()
        binding = null
    }

    override fun onStop() {
        super.onStop()
        // Pauses playback whenever the screen stops being visible.
        viewModel.setPlayState(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.selectedUuid = selectedEffectUuid
        // The surface holder and a list copy of the ranges go to the player before the widgets are
        // wired and observed.
        viewModel.initPlayer(binding().surfaceView.holder, videoRanges.data.toList())
        initView()
        observeData()
        // If the root view is already laid out with no pending layout, the board's size can be
        // read now; otherwise it is read on the first layout change.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            viewModel.objectEffectAreaSize = Size(
                binding().boardView.width,
                binding().boardView.height
            )

        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Removed at once so the board size is set only once, on the first layout.
                    v.removeOnLayoutChangeListener(this)
                    viewModel.objectEffectAreaSize = Size(
                        binding().boardView.width,
                        binding().boardView.height
                    )
                }
            })
        }
    }

    private fun initView() {
        binding().run {
            //region timeline
            timelineView.run {
                setActionCallback(timelineActionCallback)
                setVideoRanges(videoRanges.data)
                // The total duration is computed from the same ranges the timeline shows.
                updateTotalDuration(calculateDuration(videoRanges.data))
                // Resolved lazily by Koin under that qualifier name on the read in the next line.
                val timelineViewProvider: TimelineViewProvider by inject(named("objectEffectTimelineViewProvider"))
                setTimelineViewProvider(timelineViewProvider)
                setTimelineCount(viewModel.getTrackCount())
                setMaxVisibleTimelineCount(viewModel.editorLimit)
                showVideoVolume(false)
            }
            //endregion

            //region playback controller
            playbackController.run {
                callback = playbackCallback
            }
            //endregion

            //region tools
            recyclerView.run {
                adapter = effectsAdapter
            }

            boardView.run {
                // The current context is passed as the injection parameter when the loader is
                // built.
                val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }
                setImageLoader(imageLoader)
                onActionCallback = boardActionCallback
                visibility = View.VISIBLE
            }
            //endregion
        }
    }

    private fun observeData() {
        binding().run {
            //region Playback
            viewModel.getPlayState().nonNull().observe(viewLifecycleOwner) { isPlaying ->
                playbackController.play(isPlaying)
            }
            viewModel.getPositionLiveData().nonNull().observe(viewLifecycleOwner) {
                timelineView.setPlayerPosition(it)
                // Position comes as Int milliseconds; the board takes it widened to Long.
                boardView.setPosition(it.toLong())
            }
            //endregion

            //region Timeline
            viewModel.thumbsMeta.nonNull().observe(viewLifecycleOwner) {
                if (it != null) {
                    timelineView.setThumbsMeta(it)
                }
            }
            // Collection pauses while the view is below STARTED and is cancelled when the view
            // lifecycle is destroyed.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                viewModel.getThumbs().collect {
                    timelineView.setThumbs(it)
                }
            }
            // The timeline gets only BlurEffect items while the board gets the whole list as a
            // set, so duplicate entries collapse there.
            viewModel.getEffectsData().nonNull().observe(viewLifecycleOwner) { effectList ->
                val effects = effectList.filterIsInstance<ObjectEffect.BlurEffect>()
                // Track count is refreshed before the list is submitted, so the timeline has room
                // for every track the list uses.
                timelineView.setTimelineCount(viewModel.getTrackCount())
                timelineView.submitEffectList(effects)

                // TODO perform submit to Board View always?
                boardView.setEffects(effectList.toSet())

                // The edit action is shown only while at least one blur effect exists; for
                // example, an empty list hides it.
                effectsAdapter.setEditActionVisible(effects.isNotEmpty())
            }
            // Not filtered with nonNull, because null means nothing is selected and must disable
            // the edit action.
            viewModel.getSelectedEffectData().observe(viewLifecycleOwner) {
                timelineView.setSelectedEffect(it)
                effectsAdapter.setEditActionEnabled(it != null)
            }
            //endregion

            //region Tools
            viewModel.getPlayEnabledData().nonNull().observe(viewLifecycleOwner) {
                effectsAdapter.setSecondaryEnabled(it)
            }
            //endregion

            //region Events
            viewModel.getEventsData().observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    showError(it)
                }
            }
            viewModel.getScreenViewportData().observe(viewLifecycleOwner) { screenViewport ->
                boardView.screenViewport = screenViewport
            }
            viewModel.closeEvent.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    // With changes present, the user must confirm before they are discarded; with
                    // none, the screen closes directly.
                    if (viewModel.containsChanges()) {
                        confirmReset()
                    } else {
                        popBackStack()
                    }
                }
            }
            //endregion
        }
    }

    private fun showError(error: PlaybackBlockReason?) {
        // DurationTooShort shows the minimum in seconds, e.g. objectEffectMinDurationMs 1500 gives
        // 1.5; any other value, including null, gives empty text.
        val errorText = when (error) {
            PlaybackBlockReason.DurationTooShort -> getString(
                StringResources.errorMinDuration,
                viewModel.objectEditorConfig.objectEffectMinDurationMs / 1000F
            )

            PlaybackBlockReason.NotAllowed -> getString(StringResources.errorNotAllowed)
            else -> ""
        }
        showSnackbar(binding().coordinatorLayout, errorText)
    }

    private fun confirmReset() {
        // Context is held weakly; only the positive answer discards changes and leaves, and any
        // other answer keeps the screen open.
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.discardChanges()
                popBackStack()
            }
        )
    }

    /**
     * Throws NullPointerException if called before onCreateView or after onDestroyView.
     */
    private fun binding() = binding!!

    private fun popBackStack() {
        parentFragmentManager.popBackStack()
    }

    companion object {
        private const val EXTRA_SELECTED_EFFECT_UUID = "EXTRA_SELECTED_EFFECT_UUID"
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"

        /**
         * selectedEffectUuid may be null; it is then stored as null and read back as no
         * preselection.
         */
        fun create(
            videoRanges: VideoRangeList,
            selectedEffectUuid: ParcelUuid?,
        ): BlurEffectEditorFragment {
            return BlurEffectEditorFragment().apply {
                arguments = bundleOf(
                    EXTRA_VIDEO_RANGES to videoRanges,
                    EXTRA_SELECTED_EFFECT_UUID to selectedEffectUuid
                )
            }
        }
    }

}
