/*
 * Hosts the camera preview and its overlay controls, and turns overlay taps into calls on a view
 * model kept in the activity's store. onAttach finds the host callback and registers the back
 * handler; onViewCreated places the animation providers' views, binds the engine to the surface
 * and subscribes to the view model's LiveData, whose values then drive the overlay and the
 * animations. onStart opens the camera and onStop closes it, stopping a running recording first. A
 * record tap may pass through a timer countdown and the button's animations before the view model
 * records. Back presses leave a sub-state, ask to reset, or close, in that order.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import camera.engine.CameraFacing
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.data.isEnabled
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.CameraAlertType
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.widget.TitledImageView
import android.animation.Animator
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

/**
 * The camera screen: the preview of [CameraViewModel]'s engine under the [CameraOverlayView]
 * controls. It records clips (or photos made into clips) with masks, colour filters, background
 * and picture-in-picture, then hands the clips to the trimmer or the editor through
 * [OnActionCallback].
 */
class CameraFragment : SdkBaseFragment(),
    CameraOverlayView.OnActionCallback,
    OnTimerButtonActionHandler,
    CameraPermissionRequestConsumer,
    GalleryPermissionRequestConsumer {

    /**
     * What the host (the video creation flow) does for the camera screen.
     */
    interface OnActionCallback : GalleryPermissionRequestHandler {
        /**
         * Asked through this callback when the camera needs its permissions; the answer comes back
         * through onCameraPermissionsGranted.
         */
        fun onCameraPermissionsRequest()
        /**
         * Called at the end of onViewCreated, once the overlay, the animations and the observers
         * are in place.
         */
        fun onCameraOverlayReady()
        /**
         * Receives a copy of the timeline's clips and the current music track, which is null when
         * none is chosen.
         */
        fun onCameraOpenTrimmer(videos: List<VideoDetails>, audioTrackData: TrackData?)
        fun onCameraOpenEditor(videos: List<VideoDetails>, audioTrackData: TrackData?)
        /**
         * Called with the value of each keep-screen-on event, and only the first time that event
         * is delivered.
         */
        fun cameraKeepScreenOn(keepOn: Boolean)
        fun onCameraOpenTextOnMask()
        /**
         * Forwards every value of the view model's cameraOpening data.
         */
        fun onCameraOpening(visible: Boolean)
    }

    /**
     * TAG is also the log tag for the warnings written in this class.
     */
    companion object {
        const val TAG = "CameraFragment"

        /**
         * Keys of the arguments that newInstance writes and that the lazy properties below read
         * back.
         */
        private const val EXTRA_AUDIO_TRACK = "EXTRA_AUDIO_TRACK"
        private const val EXTRA_PIP_CONFIG = "EXTRA_PIP_CONFIG"
        private const val EXTRA_START_SESSION = "EXTRA_START_SESSION"
        private const val EXTRA_RECORDING_STATE = "EXTRA_RECORDING_STATE"

        /**
         * @param enableRecordingWithoutMaskState bundle with "ENABLE_RECORDING_WITHOUT_MASK", passed to
         * the view model
         */
        @JvmStatic
        fun newInstance(
            audioTrack: TrackData?,
            pictureInPictureConfig: PipConfig?,
            startSession: CameraSessionType,
            enableRecordingWithoutMaskState: Bundle
        ) = CameraFragment().apply {
            // Fragment arguments are restored with the fragment, so after recreation the lazies
            // read the same config, start type and recording state again.
            arguments = bundleOf(
                EXTRA_AUDIO_TRACK to audioTrack,
                EXTRA_PIP_CONFIG to pictureInPictureConfig,
                EXTRA_START_SESSION to startSession,
                EXTRA_RECORDING_STATE to enableRecordingWithoutMaskState
            )
        }
    }

    /**
     * Throws between onDestroyView and the next onCreateView; code that may run then, such as
     * setTimeLineMode, checks _binding instead.
     */
    internal val binding get() = _binding!!
    private var _binding: FragmentCameraBinding? = null

    /**
     * Null when the camera was started without picture-in-picture.
     */
    private val pipConfig: PipConfig? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_PIP_CONFIG)
    }

    /**
     * A missing argument, or one of another type, falls back to a new session.
     */
    private val startSession: CameraSessionType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(EXTRA_START_SESSION) as? CameraSessionType
            ?: CameraSessionType.NEW_SESSION
    }

    /**
     * Kept in the activity's store, so the hands-free and picture-in-picture dialogs share it.
     */
    internal val cameraViewModel: CameraViewModel by lazy(LazyThreadSafetyMode.NONE) {
        CameraViewModelProvider(this, null, { requireActivity() }, null) {
            // The view model gets the picture-in-picture source, Uri.EMPTY when there is no
            // config, and the recording-without-mask bundle, an empty Bundle when it is missing.
            parametersOf(
                PictureInPictureSourceParams(pipConfig?.video ?: Uri.EMPTY),
                requireArguments().getBundle(EXTRA_RECORDING_STATE) ?: Bundle()
            )
        }.invoke() as CameraViewModel
    }

    /**
     * Chosen by name, so it is a different binding from the gallery formatter; it formats the
     * remaining time shown while recording.
     */
    internal val videoTimeIntervalFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.NONE) {
        InjectDurationFormatter(this, named("videoTimeIntervalFormatter"), null).invoke() as DurationFormatter
    }

    private val imageLoader: ImageLoader by lazy(LazyThreadSafetyMode.NONE) {
        // The image loader is created with this fragment as its parameter.
        InjectImageLoader(this, null) { parametersOf(this) }.invoke() as ImageLoader
    }

    /**
     * Passed to the overlay in onViewCreated for the duration labels of the gallery thumbs.
     */
    private val galleryDurationFormatter: DurationFormatter by lazy(LazyThreadSafetyMode.NONE) {
        InjectDurationFormatter3(this, named("galleryDurationFormatter"), null).invoke() as DurationFormatter
    }

    /**
     * The three providers below give the recording button, the countdown and the exposure marker;
     * setUpAnimations places their views and sets their callbacks.
     */
    private val recordingAnimationProvider: CameraRecordingAnimationProvider by lazy(LazyThreadSafetyMode.NONE) {
        CameraRecordingAnimationProviderInjector(this, null, null).invoke()
    }

    private val timerAnimationProvider: CameraTimerAnimationProvider by lazy(LazyThreadSafetyMode.NONE) {
        CameraTimerAnimationProviderInjector(this, null, null).invoke()
    }

    private val exposureAnimationProvider: CameraExposureAnimationProvider by lazy(LazyThreadSafetyMode.NONE) {
        InjectCameraExposureAnimationProvider(this, null, null).invoke() as CameraExposureAnimationProvider
    }

    /**
     * Null when neither the parent fragment nor the activity implements the interface, so every
     * call on it is null-safe.
     */
    private var actionCallback: OnActionCallback? = null

    /**
     * Timeline length: defineTimelineMode sets it and setTimeLineMode pushes it to the overlay,
     * and this class always calls them in that order.
     */
    private var timeLineMaxDurationMs = 0L

    /**
     * Limits restoreSession to one run per fragment instance, even when the session data is
     * delivered again.
     */
    private var sessionRestored = false

    /**
     * Shortest clip the overlay accepts, read from the view model on each access.
     */
    override val minChunkDurationMs: Long
        get() = cameraViewModel.minRecordedChunkVideoDurationMs

    /**
     * Enabled from the start so back presses reach handleBackPressed; closeCamera and
     * clearSession(close = true) disable it before leaving, so the next back press goes to the
     * host instead of looping back here.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is tried before the activity, so a nesting fragment takes the
        // callbacks.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            context is OnActionCallback -> context
            else -> {
                Log.w(TAG, "Can not get ${OnActionCallback::class.java.simpleName} callback")
                null
            }
        }
        // Bound to this fragment's lifecycle: the dispatcher uses it only while the fragment is
        // started and drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment manager adds the returned root.
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cleared again in onDestroyView, so the overlay holds no fragment without a view.
        binding.cameraOverlayView.actionCallback = this
        binding.cameraOverlayView.setThumbsLoaders(imageLoader, galleryDurationFormatter)
        // The providers' views and callbacks must exist before the observed view state starts
        // driving them.
        setUpAnimations()

        // The view model outlives this fragment in the activity's store; a weak reference lets a
        // destroyed fragment be collected.
        cameraViewModel.onCreate(WeakReference(this))
        // Each new view has a new surface, so the engine is bound on every onViewCreated and
        // destroyed in onDestroyView.
        cameraViewModel.initCamera(binding.surfaceView)

        observeViewModel()

        // Timeline length and clip segments are drawn before resetState returns the screen to its
        // normal state.
        defineTimelineMode()
        setTimeLineMode()
        cameraViewModel.resetState()

        // The view model decides from the config whether the layout settings open at once.
        if (cameraViewModel.isOpenPipSettings(pipConfig)) {
            PipSettingsDialog.newInstance().show(childFragmentManager, PipSettingsDialog.TAG)
        }
        // Reached only after the overlay, animations and observers are ready.
        actionCallback?.onCameraOverlayReady()
    }

    override fun onStart() {
        super.onStart()
        // Reopened on every start because onStop closes it; coming back from the gallery or
        // another screen reopens it with the last effect.
        cameraViewModel.openCamera(shouldApplyLastEffect = true)
    }

    override fun onStop() {
        super.onStop()
        // Only a running recording is stopped; a countdown or an idle camera goes straight to
        // closing.
        if (cameraViewModel.videoRecordingState is VideoRecordingState.Recording) {
            cameraViewModel.stopVideoRecording()
        }
        cameraViewModel.closeCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The camera is torn down with the view, and the overlay's callback is cleared before the
        // binding is dropped.
        cameraViewModel.destroyCamera()
        binding.cameraOverlayView.actionCallback = null
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Ends the link to the host found in onAttach.
        actionCallback = null
    }

    /**
     * Adds a provider's view. A provider builds its view once, so when the camera comes back with a
     * new view (after the gallery, for example) the provider's view leaves the old one first.
     */
    private fun ViewGroup.addProvidedView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        // ViewGroup.addView throws when the child still has a parent, which is why the view is
        // removed from its old parent first.
        addView(view)
    }

    private fun setUpAnimations() {
        // Recording and timer views go into containers of the overlay, the exposure marker into
        // the parent view so it can be moved anywhere over the preview.
        val overlay = binding.cameraOverlayView.cameraOverlayBinding
        overlay.cameraOverlayRecordButtonContainer.addProvidedView(recordingAnimationProvider.provideView(requireContext()))
        overlay.cameraOverlayTimerContainer.addProvidedView(timerAnimationProvider.provideView(requireContext()))
        binding.cameraParentView.addProvidedView(exposureAnimationProvider.provideView(requireContext()))

        // Recording starts when the button's start animation ends, not on the tap itself, and a
        // photo is taken at the end of its own animation.
        recordingAnimationProvider.setOnStartRecordingAnimationCallback {
            cameraViewModel.startVideoRecording()
        }
        // Closes the clip's segment on the timeline when the stop animation ends.
        recordingAnimationProvider.setOnEndRecordingAnimationCallback(
            RecordingAnimationEnd(binding)
        )
        recordingAnimationProvider.setOnEndTakenPictureAnimationCallback {
            cameraViewModel.takePhoto()
        }
        // The countdown ends in the clip or photo it was started for.
        timerAnimationProvider.setCallback(object : AnimatorCallback {
            override fun onAnimationEnd(animation: Animator) {
                when {
                    // A video countdown puts the button into its start-recording state with the
                    // current limits.
                    cameraViewModel.videoRecordingState is VideoRecordingState.Countdown ->
                        recordingAnimationProvider.setRecordingVideoState(videoStartState())
                    // A photo countdown moves on to the capture; when the view state has already
                    // left the countdown (Normal cancels the timer), neither branch matches and
                    // the end is ignored.
                    cameraViewModel.photoCapturingState == CameraRecordingAnimationProvider.PhotoState.Countdown ->
                        recordingAnimationProvider.setRecordingPhotoState(
                            CameraRecordingAnimationProvider.PhotoState.CountdownCapture
                        )
                }
            }
        })
    }

    /**
     * Limits are read when the recording starts, so they count the clips recorded before it.
     */
    private fun videoStartState() = CameraRecordingAnimationProvider.VideoState.StartRecord(
        maxDurationMs = cameraViewModel.maxRecordedTotalVideoDurationsMs,
        availableDurationMs = cameraViewModel.getAvailableDurationMs()
    )

    private fun <T> LiveData<T>.observeView(block: (T) -> Unit) {
        // Null values are dropped, so the blocks get non-null T; the observer lives as long as the
        // view, not the fragment.
        observe(viewLifecycleOwner) { value -> if (value != null) block(value) }
    }

    private fun observeViewModel() = with(cameraViewModel) {
        // Each value of the view state goes to handleCameraViewState, which also updates the
        // overlay.
        cameraViewState.observeView(::handleCameraViewState)
        cameraFacing.observeView(CameraFacingListener(binding))
        flashlightEnabled.observeView(FlashlightListener(binding))
        muteMicEnabled.observeView(MuteMicListener(binding))
        videoRecordSpeed.observeView(RecordingSpeedIconListener(binding))
        renderFpsData.observeView(CameraFragmentRenderFps(binding))
        cameraFpsData.observeView(CameraFpsListener(binding))
        debugMessageInfoData.observeView(CameraInfoTextListener(binding))
        captureInfoData.observeView(ExposureInfoListener(binding))
        videoRecordingChangedData.observeView(RecordingStateListener(binding))
        galleryThumbs.observeView(BackgroundMaskThumbsListener(binding))
        // An activated effect runs its start actions; the background mask offers the gallery's
        // pictures and videos, any other effect hides them.
        getArEffectActionProvider().observeView { provider ->
            onEffectActivated()
            // For the background mask the host is asked for gallery permission, and
            // onGalleryPermissionsGranted then loads the thumbs.
            if (provider is BackgroundSeparationActionDataProvider) actionCallback?.onGalleryPermissionsRequest()
            else binding.cameraOverlayView.setBackgroundMaskThumbs(emptyList())
        }
        getMaskEffectAppliedData().observeView(MaskAppliedListener(binding))
        getLutEffectAppliedData().observeView(ColorEffectAppliedListener(binding))
        getVideoTimeIntervalValue().observeView(TimeIntervalListener(binding, this@CameraFragment))
        // peekContent reads the event even when it was handled, so the beauty icon follows every
        // delivery.
        getBeautificationEffectsAppliedData().observeView {
            binding.cameraOverlayView.setBeautyApplied(it.peekContent())
        }
        // Remaining time is the available length minus the current clip, e.g. 30000 ms available
        // with 12000 ms recorded shows 18000 ms, formatted.
        videoRecordingLengthData.observeView { lengthMs ->
            binding.cameraOverlayView.setRecordingProgress(lengthMs.toLong())
            binding.cameraOverlayView.setRemainingTime(
                videoTimeIntervalFormatter.format(getAvailableDurationMs() - lengthMs)
            )
        }
        // Plain observe, not observeView, so a null track (music removed) also arrives; the
        // timeline length is then worked out again and redrawn.
        activeAudioTrack.observe(viewLifecycleOwner) { track ->
            updateSelectedMusicTrack(track)
            binding.cameraOverlayView.setMusicTrack(track?.title)
            defineTimelineMode()
            setTimeLineMode()
        }
        // Lets the host show or hide its opening state.
        cameraOpening.observeView { actionCallback?.onCameraOpening(it) }
        // The event is handled once, so a new view does not repeat the host call.
        keepScreenOnData.observeView { event ->
            event.getContentIfNotHandled()?.let { actionCallback?.cameraKeepScreenOn(it) }
        }
        recordingWithoutMaskError.observeView { event ->
            event.getContentIfNotHandled()?.let {
                // Shown when the view model reports a try to record without a mask while the
                // recording state requires one.
                showSnackbar(binding.cameraParentView, R.string.err_apply_mask_to_record_video)
            }
        }
        // Only a true value shows the headphones alert.
        showPipHeadphonesAlertData.observeView { event ->
            if (event.getContentIfNotHandled() == true) {
                confirmationDialogProvider.show(
                    contextRef = WeakReference(requireContext()),
                    fragmentManager = childFragmentManager,
                    alertType = CameraAlertType.PIP_HEADPHONES,
                    doOnPositive = CameraFragmentPipHeadphonesNoOp1,
                    doOnNegative = CameraFragmentPipHeadphonesNoOp2,
                    doOnBack = CameraFragmentPipHeadphonesNoOp3
                )
            }
        }
        // Only a restored start uses the session, and only the first one delivered; a new session
        // ignores this data.
        getCurrentSessionData().observeView { event ->
            event.getContentIfNotHandled()?.let { session ->
                if (startSession == CameraSessionType.RESTORED_SESSION && !sessionRestored) {
                    sessionRestored = true
                    restoreSession(session.videoRecords)
                }
            }
        }
        // A mask that takes text opens the text-on-mask screen.
        arEffectHandler.maskSupportTextData.observeView { event ->
            if (event.getContentIfNotHandled() == true) actionCallback?.onCameraOpenTextOnMask()
        }
        // A finished clip ends the overlay's deletable entry.
        getFinishedVideoRecord().observeView { event ->
            event.getContentIfNotHandled()?.let { binding.cameraOverlayView.resetDeletableEntry() }
        }

        // Observer objects below get the binding; the last two also get this fragment.
        cameraRecordingFinishedData.observe(viewLifecycleOwner, CameraFragmentVideoDurationsObserver(binding))
        cameraRecordMode.observe(viewLifecycleOwner, CameraFragmentRecordModeObserver(binding))
        cameraError.observe(viewLifecycleOwner, CameraFragmentRecordingErrorObserver(binding))
        // Reports that the recording reached its length limit or that no room is left.
        getRecordingLengthLimitReached().observe(viewLifecycleOwner, CameraFragmentNoSpaceObserver(binding))
        getTakePhotoAlertReason().observe(viewLifecycleOwner, CameraFragmentExceptionObserver3(binding, this@CameraFragment))
        getErrorToastData().observe(viewLifecycleOwner, CameraFragmentExceptionObserver4(binding, this@CameraFragment))
    }

    /**
     * Clips of the restored session become the recorded clips of the screen.
     */
    private fun restoreSession(records: List<VideoDetails>) {
        // The timeline lives in the view model, which can outlive this view.
        val timeline = cameraViewModel.videoRecordingTimeline
        // A non-empty timeline already holds clips, and adding the session's clips would count
        // them twice.
        if (timeline.isNotEmpty()) return
        // Only camera clips are kept; other kinds of VideoDetails are skipped.
        records.filterIsInstance<CameraVideoDetails>().forEach(timeline::add)
        // Lengths and segments are refreshed after the clips are in, then the screen goes back to
        // its normal state.
        cameraViewModel.notifyVideoLengthChanged()
        binding.cameraOverlayView.videoDurations = timeline.list().map { it.durationMs }
        cameraViewModel.resetState()
    }

    private fun handleCameraViewState(state: CameraViewState) {
        // The previous state is read before it is overwritten: the effect lists and the stop
        // animation depend on the state the screen left.
        val previous = binding.cameraOverlayView.cameraViewState
        binding.cameraOverlayView.cameraViewState = state
        when (state) {
            is CameraViewState.RecordingVideo ->
                recordingAnimationProvider.setRecordingVideoState(videoStartState())
            is CameraViewState.RecordingWithTimerVideo,
            is CameraViewState.CapturingWithTimerPhoto -> {
                // Both timer states carry an entry; the second cast cannot fail here, since only
                // these two states reach this branch.
                val entry = (state as? CameraViewState.RecordingWithTimerVideo)?.timerEntry
                    ?: (state as CameraViewState.CapturingWithTimerPhoto).timerEntry
                // Only a photo countdown changes the button; for video the countdown state is kept
                // in the view model.
                if (state is CameraViewState.CapturingWithTimerPhoto) {
                    recordingAnimationProvider.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Countdown)
                }
                timerAnimationProvider.animate(entry)
            }
            is CameraViewState.CapturingPhoto ->
                recordingAnimationProvider.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Capture)
            is CameraViewState.ToggleMasks -> {
                // Masks are prepared before the list is observed; old observers are removed first
                // so repeated toggles don't stack them.
                cameraViewModel.prepareMaskEffects()
                cameraViewModel.getCheckableMasksData().removeObservers(viewLifecycleOwner)
                cameraViewModel.getCheckableMasksData().observeView(CameraFragmentShowEffectsArEffects(binding, previous))
            }
            is CameraViewState.ToggleColorEffects -> {
                // As with masks, the filter list gets one observer at a time.
                cameraViewModel.getCheckableLutsData().removeObservers(viewLifecycleOwner)
                cameraViewModel.getCheckableLutsData().observeView(CameraFragmentShowEffectsLuts(binding, previous))
            }
            is CameraViewState.Normal -> {
                // Returning to Normal cancels a running countdown; the stop animation plays only
                // when a recording was running, and the photo button always returns to idle.
                if (timerAnimationProvider.isInProgress()) timerAnimationProvider.cancel()
                if (previous is CameraViewState.RecordingVideo) {
                    recordingAnimationProvider.setRecordingVideoState(CameraRecordingAnimationProvider.VideoState.StopRecord)
                }
                recordingAnimationProvider.setRecordingPhotoState(CameraRecordingAnimationProvider.PhotoState.Idle)
            }
            is CameraViewState.ApplyingBeauty -> Unit
        }
    }

    /**
     * Works out the length the recording timeline spans: the view model's maximum, which a
     * picture-in-picture video or a non-looping music track may shorten.
     */
    internal fun defineTimelineMode() {
        timeLineMaxDurationMs = cameraViewModel.maxRecordedTotalVideoDurationsMs
    }

    internal fun setTimeLineMode() {
        // Observers can call this after onDestroyView; without a binding it does nothing.
        _binding ?: return
        binding.cameraOverlayView.setTimeLineMode(timeLineMaxDurationMs)
        // One segment per recorded clip, e.g. clips of 3000 and 5000 ms give two segments.
        binding.cameraOverlayView.videoDurations = cameraViewModel.videoRecordingTimeline.list().map { it.durationMs }
    }

    /**
     * Removes the last recorded clip, from the session and the timeline.
     */
    internal fun deleteLastRecord() {
        // An empty timeline does nothing.
        val last = cameraViewModel.videoRecordingTimeline.list().lastOrNull() ?: return
        cameraViewModel.videoRecordingTimeline.removeItem(last)
        // After the timeline, the clip goes to the view model's deleteRecording and the overlay's
        // last segment is removed, then lengths and state refresh.
        cameraViewModel.deleteRecording(last)
        binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimeLineRecorderView.deleteLast()
        cameraViewModel.notifyVideoLengthChanged()
        cameraViewModel.resetState()
    }

    /**
     * The picture or video picked in the gallery becomes the background of the background mask.
     */
    fun setResourceForBackground(uri: Uri) {
        // The uri is turned into a gallery resource and selected like a tapped thumb.
        cameraViewModel.selectForBgSeparation(cameraViewModel.convertToSimpleGalleryResource(uri))
    }

    private fun handleBackPressed() {
        // A back press first leaves any non-normal state such as an open effects panel or a
        // countdown; with recorded changes it asks before leaving; otherwise it closes.
        when {
            !cameraViewModel.isNormalState() -> cameraViewModel.resetState()
            cameraViewModel.containsChanges() -> showResetDialog()
            else -> closeCamera()
        }
    }

    private fun showResetDialog() {
        // Start over clears and stays on the camera; reset clears and leaves.
        cameraViewModel.resetDialogProvider.show(
            fragmentManager = childFragmentManager,
            alertType = ResetAlertType.RESET_ALL,
            doOnStartOver = { clearSession(close = false) },
            doOnReset = { clearSession(close = true) },
            doOnCancel = CameraFragmentConfirmationDialogNoOp1,
            doOnBack = CameraFragmentConfirmationDialogNoOp2
        )
    }

    private fun clearSession(close: Boolean) {
        // The back callback is disabled first, so the finish that follows goes to the host, not
        // back to this screen.
        if (close) onBackCallback.isEnabled = false
        // Registered before the clear starts, so the observer is in place when it completes.
        cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, FinishInternalObserver<Unit>(this, close))
        // The overlay's segments are cleared at once, before the view model clears the stored
        // session.
        binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimeLineRecorderView.clear()
        cameraViewModel.clearLastSession()
    }

    private fun closeCamera() {
        // Music, colour filter and mask are taken off before leaving.
        cameraViewModel.clearMusicTrack()
        cameraViewModel.cancelLut()
        cameraViewModel.cancelMask()
        // Disabled so that onBackPressed reaches the next handler instead of coming back to
        // handleBackPressed.
        onBackCallback.isEnabled = false
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun handleMusicTrack(track: TrackData?) {
        cameraViewModel.setActiveAudioTrack(track)
    }

    override fun onCameraPermissionsGranted(isGranted: Boolean) {
        // Opens the camera once the permission arrives; a refusal leaves it closed.
        if (isGranted) cameraViewModel.openCamera(shouldApplyLastEffect = true)
    }

    override fun onGalleryPermissionsGranted(isGranted: Boolean) {
        // Loads the gallery thumbs for the background mask once access is granted.
        if (isGranted) cameraViewModel.prepareResourcesForBackground()
    }

    override fun onTimerEntrySelected(entry: TimerEntry) {
        // The button shows as active according to the entry's isEnabled.
        cameraViewModel.setTimerState(entry)
        binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimerBtn.setActive(entry.isEnabled())
    }

    override fun onOpenHandsFree() {
        // Shown in the child manager; the dialog shares the view model through the activity.
        HandsFreeDialog.newInstance().show(childFragmentManager, HandsFreeDialog.TAG)
    }

    // CameraOverlayView.OnActionCallback

    override fun onCloseClicked() = handleBackPressed()

    /**
     * With the timer on, an idle tap starts the countdown for the rest of the maximum length.
     */
    override fun onRecordClicked() {
        // Idle means neither a video nor a photo is in progress.
        val timer = cameraViewModel.timerStateData.value
        val idle = cameraViewModel.videoRecordingState is VideoRecordingState.Idle &&
            cameraViewModel.photoCapturingState == CameraRecordingAnimationProvider.PhotoState.Idle
        // An idle tap with an enabled timer starts the countdown; otherwise Photo mode takes a
        // photo, and anything else, a tap during recording included, goes to tryRecordVideo.
        when {
            idle && timer != null && timer.isEnabled() ->
                cameraViewModel.sendStartRecordingWithCountdown(cameraViewModel.maxRecordedTotalVideoDurationsMs)
            cameraViewModel.cameraRecordMode.value?.peekContent() == RecordMode.Photo ->
                cameraViewModel.tryTakePhoto()
            else -> cameraViewModel.tryRecordVideo()
        }
    }

    override fun onSwitchFacingClicked() = cameraViewModel.toggleCameraFacing()

    override fun onFlashlightClicked() = cameraViewModel.toggleEnableFlashlight()

    override fun onTimerClicked(button: TitledImageView) {
        // No timer value yet counts as a 0 ms entry. The provider decides:
        // DefaultTimerActionProvider with entries 0, 3000 and 10000 ms moves from 10000 to index
        // (2 + 1) % 3 = 0, that is 0 ms; HandsFreeTimerActionProvider opens the dialog.
        val entry = cameraViewModel.timerStateData.value ?: TimerEntry(0L)
        cameraViewModel.timerActionProvider.handleAction(this, entry, button)
    }

    override fun onSpeedSelected(speed: CameraSpeed) = cameraViewModel.setSpeed(speed.speed)

    override fun onMuteMicClicked() = cameraViewModel.toggleEnableMicrophone()

    override fun onMusicClicked() {
        // Content gives a track at once; RequestUi starts a screen whose result comes back through
        // the lambda; null means no provider is set.
        when (val result = cameraViewModel.requestTrack(requireContext(), cameraViewModel.getMusicTrackData())) {
            is ContentFeatureProvider.Result.Content -> handleMusicTrack(result.content)
            is ContentFeatureProvider.Result.RequestUi ->
                cameraViewModel.handleTrack(WeakReference(this), result.intent) { track -> handleMusicTrack(track) }
            null -> Log.w(TAG, "No music track provider")
        }
    }

    override fun onMusicDeleteClicked() = cameraViewModel.clearMusicTrack()

    override fun onGalleryClicked() = requestMedia(OpenGalleryMode.NORMAL)

    override fun onOpenBackgroundGallery() = requestMedia(OpenGalleryMode.FEATURE_BACKGROUND)

    /**
     * Only the background mode uses the result, and only its first item.
     */
    private fun requestMedia(mode: OpenGalleryMode) {
        when (val result = cameraViewModel.requestMediaData(requireContext(), mode)) {
            is ContentFeatureProvider.Result.Content -> result.content.firstOrNull()?.let {
                if (mode == OpenGalleryMode.FEATURE_BACKGROUND) setResourceForBackground(it)
            }
            is ContentFeatureProvider.Result.RequestUi ->
                cameraViewModel.handleMediaData(WeakReference(this), result.intent) { uris ->
                    if (mode == OpenGalleryMode.FEATURE_BACKGROUND) uris.firstOrNull()?.let(::setResourceForBackground)
                }
            null -> Log.w(TAG, "No media provider")
        }
    }

    /**
     * The recorded clips go on to the trimmer when it is enabled, otherwise to the editor.
     */
    override fun onNextClicked() {
        // An empty timeline does nothing; the list passed on is a copy of the timeline.
        val videos: List<VideoDetails> = cameraViewModel.videoRecordingTimeline.list()
        if (videos.isEmpty()) return
        val track = cameraViewModel.getMusicTrackData()
        if (cameraViewModel.supportsTrimRecordedVideo) {
            actionCallback?.onCameraOpenTrimmer(videos, track)
        } else {
            actionCallback?.onCameraOpenEditor(videos, track)
        }
    }

    override fun onDeleteLastClicked() {
        // Confirming deletes the last clip; cancelling or going back only resets the deletable
        // entry.
        cameraViewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = CameraAlertType.DELETE_VIDEO,
            doOnPositive = DeleteLastRecordAction(this),
            doOnNegative = ResetDeletableEntryAction(this),
            doOnBack = ResetDeletableEntryAlternateAction(this)
        )
    }

    override fun onTimeIntervalClicked() = cameraViewModel.nextVideoTimeInterval()

    override fun onMasksClicked() = toggleEffectsState(CameraViewState.ToggleMasks())

    override fun onColorEffectsClicked() = toggleEffectsState(CameraViewState.ToggleColorEffects())

    private fun toggleEffectsState(state: CameraViewState) {
        // Tapping the panel that is already open (same state class) closes it back to normal.
        if (binding.cameraOverlayView.cameraViewState::class == state::class) {
            cameraViewModel.resetState()
        } else {
            cameraViewModel.handleState(state)
        }
    }

    override fun onBeautyClicked() {
        // The intensity control opens only when intensity is supported and beauty is off; the
        // toggle itself runs in every case.
        if (cameraViewModel.supportsBeautyIntensity() && !cameraViewModel.isBeautyApplied()) {
            cameraViewModel.handleState(CameraViewState.ApplyingBeauty())
        }
        cameraViewModel.toggleEnableBeauty()
    }

    override fun onPipClicked() {
        PipSettingsDialog.newInstance().show(childFragmentManager, PipSettingsDialog.TAG)
    }

    /**
     * A mask not yet on the device is downloaded first; tapping the applied mask or filter takes
     * it off.
     */
    override fun onEffectClicked(effect: CheckableArEffect) {
        // Which list is open decides whether the tapped effect is a filter or a mask.
        when (binding.cameraOverlayView.cameraViewState) {
            is CameraViewState.ToggleColorEffects -> {
                cameraViewModel.toggleLastLutEffect(effect)
                // checked is read as it was before the tap: a checked filter is cancelled, an
                // unchecked one applied.
                if (effect.checked) cameraViewModel.cancelLut() else cameraViewModel.applyLutEffect(effect.arEffect.uri)
            }
            else -> when {
                // Taps on a mask that is downloading are ignored.
                effect.isDownloading -> Unit
                !effect.isLocal -> cameraViewModel.downloadEffect(effect)
                else -> {
                    cameraViewModel.toggleLastMaskEffect(effect)
                    // Same rule for masks: the checked one is cancelled, an unchecked local mask
                    // is applied.
                    if (effect.checked) cameraViewModel.cancelMask() else cameraViewModel.applyMaskEffect(effect.arEffect)
                }
            }
        }
    }

    override fun onLutIntensityChanged(intensity: Float) = cameraViewModel.applyLutEffectIntensity(intensity)

    override fun onBeautyIntensityChanged(intensity: Float) = cameraViewModel.applyBeautyIntensity(intensity)

    override fun onRecordModeSelected(mode: RecordMode) {
        cameraViewModel.setRecordMode(mode)
        // Switching the mode also returns the screen to its normal state.
        cameraViewModel.resetState()
    }

    override fun onExposureAtPoint(x: Float, y: Float, width: Int, height: Int) {
        cameraViewModel.applyExposureAtPoint(x, y, width, height)
        // provideView gives the provider's single view, which is moved so its centre lies on the
        // tap: a 100-px-wide marker tapped at x = 540 gets x = 490.
        exposureAnimationProvider.provideView(requireContext()).let { view ->
            view.x = x - view.width / 2f
            view.y = y - view.height / 2f
        }
        exposureAnimationProvider.animateStartExposure()
    }

    override fun onZoomChanged(zoom: Int) = cameraViewModel.applyZoom(zoom)

    override fun onGalleryThumbSelected(resource: SimpleGalleryResource) =
        cameraViewModel.toggleBgSeparationSelection(resource)

    override fun onApplySelectedBackground(resource: SimpleGalleryResource) =
        cameraViewModel.applySelectedBackground(resource)

    /**
     * End of the recording button's stop animation: the clip's segment is closed on the timeline.
     */
    private class RecordingAnimationEnd(private val binding: FragmentCameraBinding) : (Boolean) -> Unit {
        // Runs whether or not the user stopped the recording.
        override fun invoke(isManualFinished: Boolean) {
            binding.cameraOverlayView.resetDeletableEntry()
        }
    }
}
