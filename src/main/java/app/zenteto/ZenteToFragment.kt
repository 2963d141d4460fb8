/*
 * Hosts a video timeline screen on which the user adds music tracks, effects and voice recordings
 * over a clip sequence and adjusts the audio volumes. The clip ranges come in through the fragment
 * arguments. The fragment forwards input from the timeline, the playback controller, the record
 * button and the action buttons to an activity-scoped ZenteToViewModel. It then redraws itself
 * from that view model's LiveData streams and its thumbnail flow. The view state emitted by the
 * view model picks which panels are visible: music editing, recording started or stopped, or the
 * volume sheet. The player is created with the surface in onViewCreated and released in
 * onDestroyView, before the binding is cleared.
 */
package app.zenteto

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import buttonactions.ButtonAction
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import app.ui.binding.TimelineScreenBinding
import app.resource.ButtonsAdapter
import editor.R
import editor.music.TrackAction
import java.lang.ref.WeakReference
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.qualifier.named
import z4.ZenteToViewModel

/**
 * Besides driving the timeline, it receives picked music tracks and the results of both volume
 * bottom sheets, which it opens itself through childFragmentManager.
 */
class ZenteToFragment : SdkBaseFragment(), OnMusicTrackHandler,
    EditVolumeBottomSheet.Callback,
    AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback {

    /**
     * Scoped to the host activity, so the editing state it holds survives this fragment's view
     * being destroyed and recreated.
     */
    private val viewModel: ZenteToViewModel by activityViewModel()
    companion object {
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        // The only place that sets the arguments; a fragment built any other way fails on its
        // first read of videoRanges.
        fun newInstance(videoRanges: VideoRangeList): ZenteToFragment {
            return ZenteToFragment().apply {
                arguments = bundleOf(
                    EXTRA_VIDEO_RANGES to videoRanges
                )
            }
        }
    }

    /**
     * This is read through binding, so it is valid only while the view exists.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(
            binding.toolsContainer
        )

    private var _binding: TimelineScreenBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException because of the !!.
     */
    private val binding get() = _binding!!
    /**
     * NONE skips locking; the value is read from lifecycle, view and observer callbacks. It throws
     * if the argument is missing, and requireArguments throws if there are no arguments at all.
     */
    private val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Registered as a field initializer so registration happens before the fragment is created. A
     * denied permission is silently ignored; only a grant continues to voice recording
     * preparation.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            viewModel.prepareVoiceRecording()
        }
    }


    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun switchPlayback() {
            viewModel.togglePlayState()
        }

        override fun cancel() {
            viewModel.onBackPressed()
        }

        // While the record panel is showing, Done returns to music editing instead of leaving.
        // Otherwise the session parameters are saved before exitEditor clears effects and pops the
        // screen.
        override fun done() {
            if (binding.recordContainer.isVisible) {
                viewModel.resetToEditMusic()
            } else {
                viewModel.saveSessionParams()
                exitEditor()
            }
        }
    }

    /**
     * Pressing and releasing the record button map directly to starting and stopping a voice
     * recording in the view model.
     */
    private val recordingCallback = object : VoiceRecordingButton.RecordingCallback {
        override fun onRecordStart() {
            viewModel.onRecordClick()
        }

        override fun onRecordStop() {
            viewModel.stopVoiceRecording()
        }
    }

    /**
     * AddTrack and AddEffect proceed only when getAddTrackError returns null; any error drops the
     * tap here without feedback. Voice recording first checks RECORD_AUDIO and, if it is missing,
     * defers to permissionLauncher. Volume only changes the view state; the view state observer
     * then opens the sheet.
     */
    private val actionHandler: (ButtonAction) -> Unit = { action ->
        when (action) {
            is TrackAction.AddTrack,
            is TrackAction.AddEffect,
            -> if (viewModel.getAddTrackError() == null) {
                handleAction(action)
            }
            is TrackAction.AddVoiceRecording -> {
                val hasPermission = ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
                if (hasPermission) {
                    viewModel.prepareVoiceRecording()
                } else {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
            is TrackAction.Edit -> {
                MusicTrimDialogFragment
                    .create()
                    .show(childFragmentManager, "EditTrackBottomSheet")
            }
            is TrackAction.Effects2 -> {
                MusicTrackEditorFragment.create()
                    .show(childFragmentManager, "EditEqualizerEffectsBottomSheet")
            }
            is TrackAction.Delete -> {
                viewModel.removeSelectedEffect()
            }
            is TrackAction.Volume -> {
                viewModel.setViewState(ZenteToViewModel.ViewState.EDIT_VIDEO_VOLUME)
            }
            else -> { /* do nothing */
            }
        }
    }

    /**
     * Starts with no buttons; initView fills them through updateSubmitState, and every play state
     * change rebuilds them.
     */
    private val effectAdapter = ButtonsAdapter(listOf(), actionHandler)

    /**
     * Enabled from creation, so system back always goes through viewModel.onBackPressed instead of
     * popping the fragment directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.onBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Using this fragment as the lifecycle owner removes the callback automatically when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model gets only a weak reference, so it does not keep a destroyed fragment
        // reachable.
        viewModel.onCreate(WeakReference(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = TimelineScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This must run before _binding is nulled, because the surface holder is reached through
        // the binding.
        viewModel.detachSurface(binding.surfaceView.holder)
        viewModel.releasePlayer()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Stops the record button's timer animation while the screen is not in the foreground.
        binding.recordButton.cancelTimerAnimation()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view creates the player on the new surface, which pairs with releasePlayer in
        // onDestroyView.
        viewModel.initPlayer(binding.surfaceView.holder, videoRanges.data.toList())
        // Callbacks and the adapter are wired before observers are registered, so emitted values
        // land on configured views.
        initView()
        observeData()
    }

    private fun initView() {
        // Looked up from Koin by name, so a missing definition for that qualifier fails here at
        // view creation.
        binding.recordButton.setTimerAnimationProvider(
            get<AnimationProvider>(qualifier = named("voiceRecordTimerAnimationProvider"))
        )

        with(binding.timelineView) {
            setVideoRanges(videoRanges.data)
            // Time pointers, timeline count increments and scaling are all turned off for this
            // screen.
            setActionCallback(object : TimelineContainerView.ActionCallback {

                override val supportsTimePointers: Boolean = false

                override val supportsTimelineCountIncrement: Boolean = false

                override val supportsScale: Boolean = false

                override fun onActionStarted(action: TimelineAction) {
                    viewModel.onTimelineActionStarted()
                }

                // A safe cast: a selected effect that is not an EditorMusicEffect reaches the view
                // model as null.
                override fun changeEffectSelection(effect: TimedEffect?) {
                    viewModel.toggleSelection(
                        effect as? EditorMusicEffect
                    )
                }

                override fun getMinEffectDurationMs(): Long {
                    return viewModel.zenteToConfig.minAudioDurationMs
                }

                override fun getFormattedDuration(duration: Long): String {
                    return viewModel.getTimelineDurationFormatter().format(duration)
                }

                override fun onEffectChanged(effect: TimedEffect) {
                    // A hard cast: any effect type other than EditorMusicEffect throws
                    // ClassCastException here and in recalculateEffect.
                    viewModel.updateEffect(effect as EditorMusicEffect)
                }

                override fun shouldUpdateEffectViewImmediately(effect: TimedEffect) = true

                override fun recalculateEffect(effect: TimedEffect): TimedEffect {
                    return viewModel.recalculateEffect(effect as EditorMusicEffect)
                }

                override fun getAspectRatio(): Float {
                    return viewModel.provideThumbAspect()
                }

                override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
                    viewModel.requestThumbs(
                        thumbParams,
                        videoRanges.data
                    )
                }

                override fun onPositionChanged(pos: Long, user: Boolean, smooth: Boolean) {
                    // The Long position is narrowed to Int for the view model; getPositionLiveData
                    // goes back the other way.
                    viewModel.setVideoPosition(pos.toInt(), user, smooth)
                }

                override fun incrementTimelineCount(increment: Boolean) {
                    /* do nothing */
                }

                override fun onVideoRangeClicked(range: VideoRecordRange?) {
                    /* do nothing */
                }
            })

            setTimelineViewProvider(
                get<TimelineViewProvider>(qualifier = named("musicEffectTimelineViewProvider"))
            )
            setTimelineCount(viewModel.zenteToConfig.musicTimelineCount)
            showVideoVolume(false)
            // The total timeline length is computed from the same ranges that were passed to the
            // player.
            updateTotalDuration(videoRanges.data.calculateDuration())
        }

        binding.playbackController.callback = playbackCallback
        binding.recordButton.callback = recordingCallback
        // Tapping the preview makes the record button visible again and calls stopRecording on the
        // view model.
        binding.previewContainer.setOneFirePerIntervalClickListener {
            binding.recordButton.isVisible = true
            viewModel.stopRecording()
        }
        binding.recyclerView.adapter = effectAdapter
        // The first button set is built for the paused state.
        updateSubmitState(false)

        viewModel.rememberVolumes()
    }

    private fun observeData() {
        // Each play or pause updates the controller icon and also rebuilds the action buttons for
        // that state.
        viewModel.getPlayState().nonNull().observe(viewLifecycleOwner) { isPlaying ->
            binding.playbackController.play(isPlaying)
            updateSubmitState(isPlaying)
        }
        // Every view state has a branch here, and each one swaps which panels are visible.
        viewModel.getViewStateLive().nonNull().observe(viewLifecycleOwner) { state ->
            when (state) {
                ZenteToViewModel.ViewState.EDIT_MUSIC -> showPlaybackMode()
                ZenteToViewModel.ViewState.START_VOICE_RECORDING -> showRecordingStarted()
                ZenteToViewModel.ViewState.STOP_VOICE_RECORDING -> showRecordingStopped()
                ZenteToViewModel.ViewState.EDIT_VIDEO_VOLUME -> showVolumeEditor()
            }
        }
        viewModel.getPositionLiveData().nonNull().observe(viewLifecycleOwner) { position ->
            binding.timelineView.setPlayerPosition(position.toInt())
        }
        viewModel.thumbsMeta.nonNull().observe(viewLifecycleOwner) { meta ->
            meta?.let {
                binding.timelineView.setThumbsMeta(it)
            }
        }
        // launchWhenStarted suspends collection while the view is below STARTED. A clip with no
        // entry in the map contributes nothing; for example, ranges A, B with {A: [a1, a2]} give
        // [a1, a2].
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.thumbsState.collect { thumbs ->
                // One bitmap list per clip (by mediaId), given to the timeline in playing order.
                binding.timelineView.setThumbs(videoRanges.data.flatMap { thumbs[it.mediaId].orEmpty() })
            }
        }
        // getContentIfNotHandled delivers each event once, so re-observing after view recreation
        // does not reopen the dialog. The dialog appears only when containsChanges is true;
        // otherwise the screen closes at once.
        viewModel.getConfirmDialogEvent().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                if (viewModel.containsChanges()) {
                    confirmResetEffects()
                } else exitEditor()
            }
        }
        // The record button state and the timeline's live effect drawing are switched together
        // from the same event.
        viewModel.getRecordingEvents().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { action ->
                binding.recordButton.setState(action.isStarted)
                if (action.isStarted) {
                    binding.timelineView.startApplyingEffect(action.effect)
                } else {
                    binding.timelineView.stopApplyingEffect(action.effect)
                }
            }
        }
        // The edit action is shown only while at least one effect exists; with an empty list it is
        // hidden.
        viewModel.getEffectsData().nonNull().observe(viewLifecycleOwner) { items ->
            binding.timelineView.submitEffectList(items)
            effectAdapter.setEditActionVisible(items.isNotEmpty())
        }
        // Selection may be null, and the enabled actions are recomputed by the view model for
        // whatever is selected.
        viewModel.getSelectedEffectData().observe(viewLifecycleOwner) { effect ->
            binding.timelineView.setSelectedEffect(effect)
            effectAdapter.setEnabledActions(viewModel.getActionsFor(effect))
        }
        viewModel.getEventsData().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { reason ->
            }
        }

        // The view model stores the volume on the system scale; it is converted to the user scale
        // before being formatted into the percent label.
        viewModel.getOriginalVolumeLive().nonNull().observe(viewLifecycleOwner) { volume ->
            val userVolume = volume.asUserAudioVolume()
            binding.timelineView.setVideoVolumeString(
                getString(R.string.edit_video_volume_percent, userVolume)
            )
        }
    }

    /**
     * Both slider callbacks convert from the user scale with asSystemAudioVolume before reaching
     * the view model, so the view model only ever sees system-scale values.
     */
    override fun onTrackingTouch(isTouching: Boolean) {
        viewModel.handleVolumeChanges(isTouching)
    }

    override fun onVolumeChanged(volume: Int) {
        viewModel.setOriginalVolume(volume.asSystemAudioVolume())
    }

    /**
     * A null volume leaves the current volume unchanged; in every case the screen returns to music
     * editing.
     */
    override fun onCanceled(volume: Int?) {
        if (volume != null) {
            viewModel.setOriginalVolume(volume.asSystemAudioVolume())
        }
        viewModel.setViewState(ZenteToViewModel.ViewState.EDIT_MUSIC)
    }

    override fun onAdvancedAdditionalVolumeChanged(volume: Int) {
        viewModel.setAdditionalVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedOriginalVolumeChanged(volume: Int) {
        viewModel.setOriginalVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedVolumeApply() {
        viewModel.setViewState(ZenteToViewModel.ViewState.EDIT_MUSIC)
    }

    /**
     * The previous values are handed back to the view model to restore; both may be null.
     */
    override fun onAdvancedVolumeDiscard(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?,
    ) {
        viewModel.discardVolumes(previousOriginalVolume, previousAdditionalVolume)
        viewModel.setViewState(ZenteToViewModel.ViewState.EDIT_MUSIC)
    }

    override fun onVolumeChangeInProgress(inProgress: Boolean) {
        viewModel.handleVolumeChanges(inProgress)
    }

    override fun onConfirmed() {
        viewModel.setViewState(ZenteToViewModel.ViewState.EDIT_MUSIC)
    }

    /**
     * Null data is ignored. A track is imported only if its URI validates against the configured
     * minimum audio duration. For other results, a snackbar is shown only when the result has a
     * description.
     */
    override fun handleMusicTrack(data: TrackData?) {
        data?.let {
            val validationResult =
                viewModel.trackDataValidator
                    .validateByUri(it.localUri, viewModel.zenteToConfig.minAudioDurationMs)
            when (validationResult) {
                TrackDataValidationResult.ACCEPTABLE -> {
                    applyTrack(it)
                }
                else -> {
                    validationResult.getDescription(requireContext())?.let {
                        showSnackbar(binding.coordinatorLayout, it)
                    }
                }
            }
        }
    }

    /**
     * Playback is paused first. The provider either returns a track directly, or returns an intent
     * that the view model launches, with the chosen track arriving later through the lambda. A
     * null result is only logged.
     */
    private fun handleAction(action: ButtonAction) {
        viewModel.setPlayState(false)
        // the provider either returns a track directly or asks to open its own screen
        val result = viewModel.getTrackItem(requireContext(), action)
        when (result) {
            is ContentFeatureProvider.Result.RequestUi<TrackData> -> {
                viewModel.handleTrack(WeakReference(this), result.intent) { track ->
                    handleMusicTrack(track)
                }
            }
            is ContentFeatureProvider.Result.Content<TrackData> -> {
                handleMusicTrack(result.content)
            }
            null -> {
                Log.w("ZenteToFragment", "Unhandled state - null")
            }
            else -> {
            }
        }
    }

    private fun applyTrack(track: TrackData) {
        viewModel.importTrack(track)
    }

    /**
     * The available buttons depend on whether playback is running.
     */
    private fun updateSubmitState(isPlaying: Boolean) {
        val actions = viewModel.buildActions(isPlaying)
        effectAdapter.buttons = actions
    }

    /**
     * Effects are cleared before popping, so leaving without saving drops them; the Done path
     * saves session params before reaching here.
     */
    private fun exitEditor() {
        viewModel.clearEffects()
        parentFragmentManager.popBackStack()
    }

    /**
     * Restores the editing layout: the preview and record panel are hidden, any recording timer is
     * cancelled, and the timeline accepts touch again in MULTI mode.
     */
    private fun showPlaybackMode() {
        with(binding.playbackController) {
            visibility = View.VISIBLE
            showPlayIcon(true)
            showEditIcons(true)
            animate().alpha(1f)
        }
        with(binding.previewContainer) {
            visibility = View.GONE
        }
        with(binding.recyclerView) {
            visibility = View.VISIBLE
        }
        binding.recyclerView.animate().alpha(1f)
        effectAdapter.clickEnabled = true
        binding.recordButton.cancelTimer()
        binding.recordContainer.visibility = View.GONE
        binding.timelineView.setEnabledTouch(true)
        binding.timelineView.animate().alpha(1f)
        binding.timelineView.setMode(TimelineMode.MULTI)
    }

    /**
     * While recording, only the close icon stays, touch on the timeline is off, and the timeline
     * works in SINGLE mode after removing its last applied effect.
     */
    private fun showRecordingStarted() {
        binding.playbackController.showPlayIcon(false)
        binding.playbackController.showDoneIcon(false)
        binding.playbackController.showCloseIcon(true)
        binding.recordButton.isVisible = true
        binding.recyclerView.isVisible = false
        binding.previewContainer.isVisible = false
        binding.recordContainer.isVisible = true
        binding.timelineView.setEnabledTouch(false)
        binding.timelineView.removeLastAppliedEffect()
        binding.timelineView.setMode(TimelineMode.SINGLE)
    }

    /**
     * Timeline touch stays disabled after stopping; it comes back only when the state returns to
     * EDIT_MUSIC, for example through Done.
     */
    private fun showRecordingStopped() {
        binding.recordButton.isVisible = false
        binding.previewContainer.isVisible = true
        binding.playbackController.showDoneIcon(true)
        binding.playbackController.showPlayIcon(true)
        binding.timelineView.setEnabledTouch(false)
    }

    /**
     * When isPipApplied is true, the advanced sheet with both volumes is shown; otherwise the
     * simple sheet with only the original volume. Both use the same tag and report back through
     * the callbacks above.
     */
    private fun showVolumeEditor() {
        val volumeParams = viewModel.getPipVolumeParams()
        val bottomSheet = if (viewModel.isPipApplied()) {
            AdvancedAudioVolumeBottomSheet.newInstance(params = volumeParams)
        } else {
            EditVolumeBottomSheet.newInstance(
                volumeParams.originalVolume,
                volumeParams.originalAvailable
            )
        }
        bottomSheet.show(childFragmentManager, "EditVolumeBottomSheet")
    }

    /**
     * Only the positive answer acts, discarding the changes and then exiting; any other answer
     * leaves the editor open.
     */
    private fun confirmResetEffects() {
        val confirmationDialogProvider: ConfirmationDialogProvider =
            viewModel.confirmationDialogProvider

        confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.discardChanges()
                exitEditor()
            }
        )
    }
}
