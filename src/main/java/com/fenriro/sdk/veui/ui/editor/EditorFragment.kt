/*
 * Hosts the video editor screen and ties the overlay view to the activity-shared EditorViewModel.
 * onViewCreated opens the view model on the overlay's surface, and the overlay, effect and board
 * callbacks then pass user actions to the view model. LiveData and coroutine observers carry view
 * model state back into the overlay; some are added in onStart and removed in onStop. Leaving the
 * screen goes through OnActionCallback, which onAttach takes from the parent fragment or the host
 * context. The binding exists only between onCreateView and onDestroyView, and export pauses the
 * editor by releasing the surface, then reopens it.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorCloseButtonState
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.veui.ui.widget.EditorWaitDialogState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * Implements the export, text, sticker and music handler interfaces, so other screens can report
 * results straight into the editor's view model.
 */
class EditorFragment : SdkBaseFragment(),
    OnExportHandler, OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler, OnMusicTrackHandler {

    companion object {
        /**
         * Bundle key under which newInstance stores the EditorArgs and the args property reads
         * them back.
         */
        const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"

        const val TAG = "EditorFragment"

        /**
         * Saves the [EditorArgs] data, which is required to open Video Editor, to arguments
         */
        @JvmStatic
        fun newInstance(args: EditorArgs) = EditorFragment().apply {
            // EditorArgs goes into the bundle as a Parcelable, because args reads it back with
            // getParcelable.
            arguments = bundleOf(EXTRA_EDITOR_ARGS to args)
        }
    }

    /**
     * Koin resolves this lazily on first access, so that access must happen while the fragment is
     * attached, or requireActivity throws.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val captionsProcessor: CaptionsProcessor by inject()

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws a
     * NullPointerException.
     */
    internal val binding get() = _binding!!
    private var _binding: FragmentEditorBinding? = null

    /**
     * Koin's sharedViewModel scopes the view model to the host activity, so other fragments in
     * that activity get the same instance.
     */
    internal val viewModel: EditorViewModel by sharedViewModel()

    /**
     * Read on first use rather than in the constructor, because arguments are set after
     * construction. If the key is missing, the read throws instead of returning null.
     */
    private val args: EditorArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<EditorArgs>(EXTRA_EDITOR_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * Taken from args once. The same list is passed to the thumbnail, captions, music, blur and
     * auto-cut paths, so they all see the same ranges.
     */
    internal val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) { args.videoRanges }
    /**
     * Passed to viewModel.onNext as the saveDrafts flag when the user moves on from the editor.
     */
    private val saveDrafts: Boolean by lazy(LazyThreadSafetyMode.NONE) { args.exportFromSavedState }

    // Made once, so that onStop removes the observers that onStart adds to them.
    private val appliedEffectsState by lazy(LazyThreadSafetyMode.NONE) { viewModel.appliedEffectsStateData.nonNull() }
    private val objectsEffects by lazy(LazyThreadSafetyMode.NONE) { viewModel.objectsEffectsData.nonNull() }

    /**
     * Null when neither the parent fragment nor the context implements OnActionCallback, and again
     * after onDetach; every use goes through a safe call.
     */
    internal var actionCallback: OnActionCallback? = null
    /**
     * Mirrors whether editorApplyingEffect last held a non-null id. handlePlayerError,
     * onStopEffect and the editorApplyingEffect observer read it.
     */
    internal var isEffectApplying = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked first, so a parent that implements the callback wins over
        // a host activity that also implements it.
        actionCallback = when {
            (parentFragment as? OnActionCallback) is OnActionCallback -> parentFragment as OnActionCallback
            (this.context as? OnActionCallback) is OnActionCallback -> this.context as OnActionCallback
            else -> {
                // The message tells apart a missing host from a host that does not implement the
                // callback.
                Log.wtf(
                    javaClass.simpleName,
                    if (this.context == null) "Fragment not attached to host" else "Can not get ${OnActionCallback::class.java.simpleName} callback"
                )
                null
            }
        }

        // Registered with the fragment as lifecycle owner. The dispatcher therefore drops the
        // callback when the fragment is destroyed, and runs it only while the fragment is at least
        // started.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        _binding = FragmentEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before observeData, so the view model holds the surface and video ranges by the
        // time observers start receiving values.
        viewModel.onOpen(binding.editorOverlayView.surfaceHolder, videoRanges.data)
        initOverlay()
        observeData()

        // If the view is already laid out with no pending layout, the board size is valid now.
        // Otherwise it is read after the next layout.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            viewModel.objectEffectAreaSize =
                Size(
                    binding.editorOverlayView.binding.editorBoardView.width,
                    binding.editorOverlayView.binding.editorBoardView.height
                )
        } else {
            // One-shot listener on the root view; the size it records comes from the board view,
            // not the root.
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
                    oldBottom: Int
                ) {
                    // Removed on the first callback, so objectEffectAreaSize is set once per view
                    // creation and not on every later layout change.
                    v.removeOnLayoutChangeListener(this)
                    viewModel.objectEffectAreaSize =
                        Size(
                            binding.editorOverlayView.binding.editorBoardView.width,
                            binding.editorOverlayView.binding.editorBoardView.height
                        )
                }
            })
        }

    }

    override fun onStart() {
        super.onStart()

        // Counts the normal, color and text-editor overlay states as normal mode. The second
        // argument to onStart passes the strict normal state on its own.
        val isNormalMode = with(binding.editorOverlayView) {
            isNormalState || isColorState || isTextEditorState
        }
        viewModel.onStart(isNormalMode, binding.editorOverlayView.isNormalState)

        // Shown here and hidden again in onStop, so the board is visible only while the fragment
        // is started.
        binding.editorOverlayView.showBoard(true)

        // Re-added on every start. LiveData hands the latest state to a new active observer, so
        // the overlay is brought up to date after each return to the foreground.
        appliedEffectsState.observe(viewLifecycleOwner) { state ->
            handleAppliedEffectsState(state)
        }
        // A new observer object is created on each start; onStop removes it with removeObservers
        // on the same LiveData, which drops every observer tied to the view lifecycle.
        objectsEffects.observe(
            viewLifecycleOwner,
            OnStartObjectEffects(binding)
        )

        // Observed only between onStart and onStop, matching the removal in onStop.
        viewModel.autoCutTrackName.observe(viewLifecycleOwner, OnStartAutoCutMusicState(binding))
    }

    override fun onStop() {
        super.onStop()

        // The view model is stopped before the observers are removed, so updates it sends while
        // stopping can still reach the overlay.
        viewModel.onStop()
        binding.editorOverlayView.showBoard(false)

        // Undoes each subscription added in onStart, so the next onStart does not stack duplicate
        // observers.
        viewModel.autoCutTrackName.removeObservers(viewLifecycleOwner)
        appliedEffectsState.removeObservers(viewLifecycleOwner)
        objectsEffects.removeObservers(viewLifecycleOwner)
    }

    override fun onDetach() {
        super.onDetach()

        // Cleared so no navigation call can reach a host the fragment has left.
        actionCallback = null
        viewModel.onDetach()
    }

    /**
     * Returns the color associated with an effect: its color value if set, otherwise its color
     * resource or transparent.
     *
     * @param effect Effect color of which is taken
     * @return [Int] Assigned color
     */
    private fun getAssignedOverlayColor(effect: Effect) =
        effect.colorInt ?: ContextCompat.getColor(
            requireContext(),
            effect.colorRes ?: com.fenriro.sdk.core.ui.R.color.transparent
        )

    /**
     * Frees the view model's resources for the overlay surface before dropping the binding, since
     * binding cannot be read once _binding is null.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        _binding = null
    }

    /**
     * Returns true when the editor consumed the back press and false when the host should handle
     * it. The branches are checked in order, so an open overlay state is handled before any
     * session or draft logic.
     */
    fun handleBackPressed(): Boolean {
        return when {
            // A back press during an overlay animation is swallowed.
            binding.editorOverlayView.isAnimationInProgress() -> true
            binding.editorOverlayView.isVisualOrTimeEffectsState -> {
                overlayViewCallback.onConfirmCancelVisualOrTimeEffects()
                true
            }
            // Any other non-normal overlay state, such as an open tool panel, is closed by
            // resetting the overlay instead of leaving the screen.
            binding.editorOverlayView.isNormalState.not() -> {
                binding.editorOverlayView.reset()
                true
            }
            // Back is ignored while a draft is saving or effects are loading, so neither is cut
            // short.
            viewModel.isDraftSaving() ||
                    viewModel.isEffectsLoading() -> true
            // With auto-cut effects outside drafts mode, leaving needs confirmation; on confirm,
            // the auto-cut session is cleared and the host gets a dedicated callback.
            viewModel.containsAutoCutEffects() && !viewModel.isDraftsMode() -> {
                showConfirmationDialogInternal(EditorAlertType.DISCARD_AUTO_CUT, {
                    viewModel.clearCurrentSessionAutoCut()
                    actionCallback?.onEditorWithAutoCutAppliedBack()
                })
                true
            }
            // Clears the session and goes back. The confirmation dialog appears only if the view
            // model reports changes; otherwise the handler runs at once.
            viewModel.shouldClearData() -> {
                val handler: () -> Unit = {
                    viewModel.clearCurrentSession()
                    actionCallback?.onEditorBack()
                }
                if (viewModel.containsChanges()) {
                    showConfirmationDialogInternal(EditorAlertType.RESET_ALL, handler)
                } else {
                    handler()
                }
                true
            }
            // In drafts mode with unsaved draft changes, the user picks save or discard. In every
            // other case the draft is closed with isDraftSaving set to false.
            viewModel.shouldCloseDraft() -> {
                val handler = { isDraftSaving: Boolean ->
                    viewModel.closeDraft(isDraftSaving)
                }
                if (viewModel.isDraftsMode() && viewModel.containsDraftChanges()) {
                    showBackDialog(CloseDraftTrue(handler), CloseDraftFalse(handler))
                } else {
                    handler(false)
                }
                true
            }
            else -> {
                // Only this branch returns false, which makes onBackCallback hand the press to the
                // activity.
                viewModel.onBack()
                false
            }
        }
    }

    /**
     * Overlay children that should receive window insets. The surface parent, the board view and
     * the config viewer parent are left out.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = binding.editorOverlayView
            .children
            .filter {
                it != binding.editorOverlayView.binding.editorSurfaceParentView &&
                        it != binding.editorOverlayView.binding.editorBoardView &&
                        it != binding.editorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView
            }

    private fun observeData() {
        with(viewModel) {

            // All observers in this method use viewLifecycleOwner, so they are removed
            // automatically when the view is destroyed and are not removed in onStop.
            colorEffectData
                .nonNull()
                .observe(viewLifecycleOwner, SetColorEffects(binding))

            // Each error event is unwrapped with getContentIfNotHandled; a null result shows no
            // snackbar.
            effectErrorData.observe(
                viewLifecycleOwner,
                Observer { event ->
                    event?.getContentIfNotHandled()?.let { e ->
                        handleEffectErrorData(e)
                    }
                })

            playState
                .nonNull()
                .observe(viewLifecycleOwner, ChangePlayState(binding))

            thumbsMetaData
                .nonNull()
                .observe(viewLifecycleOwner, SetThumbsMeta(binding))

            // The block is suspended while the view is below STARTED. It is bound to the
            // view lifecycle.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted { observeThumbnails(this@with, binding) }

            editorPositionUpdateData
                .nonNull()
                .observe(viewLifecycleOwner, SetProgressPosition(binding, this@EditorFragment))
            // A non-null id means an effect is being applied. The overlay effect is stopped only
            // on the change from applying to not applying, because the flag is updated after the
            // check; for example, flag true and id null calls stopEffect and then sets the flag to
            // false.
            editorApplyingEffect.observe(viewLifecycleOwner, { id ->
                if (isEffectApplying && id == null) {
                    binding.editorOverlayView.stopEffect()
                }
                val isApplying = id != null
                isEffectApplying = isApplying
                binding.editorOverlayView.setEffectApplying(isApplying)
            })
            editorTotalDurationData
                .nonNull()
                .observe(viewLifecycleOwner, SetDuration(binding))

            effectsAppliedData
                .nonNull()
                .observe(viewLifecycleOwner,
                    ShowUndo(
                        binding
                    ))
            effectsData
                .nonNull()
                .observe(viewLifecycleOwner, SetEffects(binding))
            effectHistoryData
                .nonNull()
                .observe(viewLifecycleOwner,
                    SetEffectsHistory(binding))
            // Any event with unhandled content shows the not-enough-space snackbar, whatever that
            // content is.
            actionEventData
                .nonNull()
                .observe(viewLifecycleOwner) { event ->
                    if (event.getContentIfNotHandled() != null) {
                        notifyNotEnoughSpace()
                    }
                }

            // The player error is unwrapped the same way as effect errors, then passed to
            // handlePlayerError.
            playerExceptionData
                .nonNull()
                .observe(
                    viewLifecycleOwner,
                    Observer { event ->
                        event?.getContentIfNotHandled()?.let { exception -> handlePlayerError(exception) }
                    })

            interactionOnVideoJustAdded
                .nonNull()
                .observe(viewLifecycleOwner, ShowTextEditor(binding, this@EditorFragment))

            screenViewportData
                .nonNull()
                .observe(viewLifecycleOwner, SetScreenViewport(binding))

            // Next actions from the view model either open a confirmation dialog or run a block
            // directly; see handleNextAction.
            nextActionData
                .nonNull()
                .observe(
                    viewLifecycleOwner,
                    Observer { event ->
                        event?.getContentIfNotHandled()?.let { action -> handleNextAction(action) }
                    }
                )

            // The block runs only while the view is resumed.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed { observeWaitingState(this@with) }
        }

        // The auto-cut and recommended-sound observers are registered alongside the others, with
        // the same view lifecycle.
        observeRecommendedSoundsData()
    }

    /**
     * Binds the auto-cut music list, track download errors, volume, waveform, track position and
     * adjust-track data to the overlay's sound controls.
     */
    private fun observeRecommendedSoundsData() {
        with(viewModel) {
            autoCutMusicState
                .nonNull()
                .observe(viewLifecycleOwner, SetMusicList(binding))

            trackDownloadErrorEvent.observe(
                viewLifecycleOwner,
                ObserveRecommendedSoundsDownloadError(binding, this@EditorFragment)
            )

            recommendedSoundsVolume
                .nonNull()
                .observe(viewLifecycleOwner, SetRecommendedSoundsVolume(binding))

            waveBlocks
                .nonNull()
                .observe(viewLifecycleOwner, SetSoundWave(binding))

            trackCurrentPosition
                .nonNull()
                .observe(viewLifecycleOwner, SetTrackPlaybackPosition(binding))

            adjustTrackData
                .nonNull()
                .observe(viewLifecycleOwner, SetAdjustTrackData(binding))

            adjustTrackDurations
                .nonNull()
                .observe(viewLifecycleOwner, ObserveRecommendedSoundsAdjustTrackDurations(binding))

            isRecommendedSoundControlsEnable
                .nonNull()
                .observe(viewLifecycleOwner, ObserveRecommendedSoundsControlsEnabling(binding))
        }
    }

    /**
     * Configures the overlay once per view from the view model's editor config, and sets the three
     * callback objects that carry overlay events back to this fragment.
     */
    private fun initOverlay() {
        with(binding.editorOverlayView) {
            // Drafts mode gets a different close button state, matching the draft handling in
            // handleBackPressed.
            setCloseButtonState(if (viewModel.isDraftsMode()) {
                EditorCloseButtonState.DRAFTS
            } else {
                EditorCloseButtonState.NORMAL
            })

            callback = overlayViewCallback
            setSupportsConfigView(viewModel.editorConfig.showEditorConfig)
            setConfig(viewModel.formattedConfig)
            setSupportsTimeEffects(viewModel.supportsTimeEffects)
            setSupportsVisualEffects(viewModel.supportsVisualEffects)
            // Mask effects are offered only if the view model supports them, the args contain no
            // picture-in-picture, and recording without a mask is enabled.
            setSupportsMaskEffects(
                viewModel.supportsMaskEffects && !args.containsPip
                        && args.enableRecordingWithoutMask)
            setSupportsMusicMixer(viewModel.editorConfig.editorSupportsMusicMixer)
            setSupportsColorEffects(viewModel.editorConfig.editorSupportsColorEffects)
            setSupportsJallaLio(viewModel.editorConfig.supportsJallaLio)
            setSupportsInteractions(viewModel.editorConfig.editorSupportsInteractionEffects)
            setSupportsStickersInteractions(viewModel.editorConfig.supportsStickersOnVideo)
            setSupportsBlurEffects(viewModel.editorConfig.supportsBlurEffect)
            setSupportsAutoCut(viewModel.supportsAutoCut)
            setActionEffectCallback(effectCallback)
            setBoardCallback(boardActionCallback)
            setImageLoader(this@EditorFragment.imageLoader)
        }
    }

    /**
     * Only effect errors that arrive while an effect is being applied roll back the last overlay
     * and remove the failed effect by id. Every error, video or effect, is logged.
     */
    private fun handlePlayerError(exception: PlaybackError) {
        when (exception) {
            is PlaybackError.Video -> {
            }
            is PlaybackError.Effects -> {
                if (isEffectApplying) {
                    binding.editorOverlayView.removeLastOverlay()
                    viewModel.removeAppliedEffect(exception.effectId)
                }
            }
        }
        Log.w(TAG, "Player error: Error while playing/seeking video or audio. Event = $exception")
    }

    private fun notifyNotEnoughSpace() {
        showSnackbar(
            binding.editorParentView,
            getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left)
        )
    }

    /**
     * The network check runs first, so a network failure gives the network message whatever its
     * exception type. Unmatched errors show their own message, or the unknown-error text if they
     * have none.
     */
    private fun getEffectErrorMessage(e: Exception): String = when {
        e.isNetworkUnavailableError() ->
            getString(com.fenriro.sdk.arcloud.R.string.exception_msg_network_unavailable)
        e is UnpackFileException || e is EffectNotFoundException ->
            getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_found)
        e is NotEnoughDiskSpaceException ->
            getString(com.fenriro.sdk.arcloud.R.string.exception_msg_no_space_left)
        e is MaskNotFoundException ->
            getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_available)
        e is EffectsServerException ->
            getString(com.fenriro.sdk.arcloud.R.string.exception_msg_server_is_not_available)
        else -> e.message ?: getString(com.fenriro.sdk.arcloud.R.string.exception_msg_unknown_error)
    }

    private fun handleAppliedEffectsState(appliedEffectsState: EditorViewModel.AppliedEffectsState) {
        binding.editorOverlayView.applyEffectsState(appliedEffectsState)
    }

    /**
     * Acts as a toggle: an effect that is not yet checked is applied as the LUT, and a checked one
     * removes the current LUT. In both cases it is first recorded as the last LUT effect.
     */
    private fun handleCheckedColorEffect(checkableEffect: CheckableArEffect) {
        viewModel.setLastLutEffect(checkableEffect)
        if (!checkableEffect.checked) {
            viewModel.putLutEffect(checkableEffect.arEffect)
        } else {
            viewModel.removeLutEffect()
        }
    }

    private fun handleEffectErrorData(exception: Exception) {
        showSnackbar(binding.editorParentView, getEffectErrorMessage(exception))
    }

    /**
     * Maps each waiting state to the overlay's wait dialog. Saving states use the SAVING dialog
     * and effect states use the LOADING dialog; states not listed here leave the dialog as it is.
     */
    internal fun handleWaitingState(waitingState: EditorViewModel.WaitingState) = with(binding) {
        when {
            waitingState == EditorViewModel.WaitingState.DraftSaving -> {
                editorOverlayView.showWaitDialog(true, EditorWaitDialogState.SAVING)
            }
            waitingState == EditorViewModel.WaitingState.DraftSaved -> {
                editorOverlayView.showWaitDialog(false, EditorWaitDialogState.SAVING)
            }
            // The waiting state is reset before leaving, so a later observer does not receive
            // DraftClosed again and navigate back twice.
            waitingState == EditorViewModel.WaitingState.DraftClosed -> {
                viewModel.resetWaitingState()
                actionCallback?.onEditorBack()
            }
            // WaitingForEffectInitialActivation is matched by type, not equality, so every
            // instance of it shows the loading dialog.
            waitingState == EditorViewModel.WaitingState.EffectsLoading ||
                    waitingState == EditorViewModel.WaitingState.EffectActivation ||
                    waitingState is EditorViewModel.WaitingState.WaitingForEffectInitialActivation -> {
                binding.editorOverlayView.showWaitDialog(true, EditorWaitDialogState.LOADING)
            }
            waitingState == EditorViewModel.WaitingState.EffectsLoaded ||
                    waitingState == EditorViewModel.WaitingState.EffectActivated -> {
                binding.editorOverlayView.showWaitDialog(false, EditorWaitDialogState.LOADING)
            }
        }
    }

    /**
     * Runs view-model-requested actions on the UI: either a confirmation dialog with the given
     * positive and negative blocks, or the supplied block directly.
     */
    private fun handleNextAction(action: EditorViewModel.EditorNextAction) {
        when (action) {
            is EditorViewModel.EditorNextAction.ShowDialog -> {
                showConfirmationDialogInternal(
                    action.alertType,
                    action.positiveBlock,
                    action.negativeBlock
                )
            }
            is EditorViewModel.EditorNextAction.DoActionNext -> action.onActionNext()
        }
    }

    /**
     * Passes the edit request to the view model's object-effect feature provider together with the
     * video ranges. A null effect means a new object of effectClass, and isCaptions is set only
     * from onOpenCaptions.
     */
    private fun handleObjectEffectAction(
        effectClass: KClass<out ObjectEffect>,
        effect: ObjectEffect? = null,
        isCaptions: Boolean = false,
    ) {

        // The fragment is passed as a WeakReference, so the provider does not keep it alive beyond
        // its lifecycle.
        viewModel.objectEffectEditorFeatureProvider.handleAction(
            WeakReference(this),
            effectClass,
            effect,
            videoRanges,
            isCaptions
        )
    }

    /**
     * Marks the music library as opened, then asks for a track. A result returned directly is
     * handled at once; a result that needs UI is started through the view model with its intent,
     * and the picked track comes back through the lambda.
     */
    private fun handlePickMusicFromSource() {
        viewModel.onMusicLibraryOpened()
        viewModel.requestTrack(requireContext()).let { result ->
            when (result) {
                is ContentFeatureProvider.Result.Content -> {
                    // Both paths end in handleMusicTrack, which marks the library as closed.
                    handleMusicTrack(result.content as TrackData?)
                }
                is ContentFeatureProvider.Result.RequestUi -> {
                    viewModel.handleTrack(
                        WeakReference(this),
                        result.intent
                    ) { track ->
                        handleMusicTrack(track)
                    }
                }
                null -> Log.w(TAG, "Unhandled state - $result")
                else -> {}
            }
        }

    }

    /**
     * Rebuilds the editor after export. The view model reopens on the current surface, the
     * surface, editor options and board gestures come back, and the video restarts.
     */
    private fun restartView() {
        viewModel.onReOpen(
            binding.editorOverlayView.surfaceHolder,
            videoRanges.data
        )
        binding.editorOverlayView.also { overlayView ->
            overlayView.binding.editorSurfaceView.visibility = View.VISIBLE
            overlayView.showEditorOptions(true)
            overlayView.allowBoardGestures(true)
        }
        viewModel.restartVideo()
    }

    /**
     * Mirrors restartView in reverse: it pauses, hides the surface, releases the view model's
     * surface resources and disables editor controls while export runs.
     */
    override fun onExportStarted() {
        viewModel.pauseVideo()
        binding.editorOverlayView.binding.editorSurfaceView.visibility = View.GONE
        viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        binding.editorOverlayView.showEditorOptions(false)
        binding.editorOverlayView.allowBoardGestures(false)
    }

    override fun onExportFinished() {
        restartView()
    }

    /**
     * On cancel, resources are released once more before restartView reopens the editor on the
     * surface.
     */
    override fun onExportStopped(cancelled: Boolean) {
        if (cancelled) {
            viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        }
        restartView()
    }

    /**
     * Anchors the save-or-discard dialog to the overlay's back view inside the fragment's root
     * view.
     */
    private fun showBackDialog(onSave: () -> Unit, onDiscard: () -> Unit) {
        viewModel.backDialogProvider.show(
            requireView(),
            binding.editorOverlayView.binding.editorBackView,
            onSave,
            onDiscard
        )
    }

    /**
     * The dialog shows in the child fragment manager, with the context held weakly.
     */
    private fun showConfirmationDialogInternal(
        type: AlertType,
        positiveAction: () -> Unit = ShowConfirmationDialogEmpty1,
        negativeAction: () -> Unit = ShowConfirmationDialogEmpty2
    ) {
        viewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            type,
            doOnPositive = positiveAction,
            doOnNegative = negativeAction
        )
    }

    /**
     * The library is marked closed for every result, including a null track. A null track is
     * ignored, and a track without a readable local file is applied only when storage permissions
     * are granted.
     */
    override fun handleMusicTrack(track: TrackData?) {
        viewModel.onMusicLibraryClosed()

        // True only for a file URI that points to a readable file; a null track or URI gives
        // false.
        val isLocalFile =
            track?.localUri?.let { it.isFileUrl() && it.toFile().canRead() } ?: false
        if (track != null) {
            if (isLocalFile || requireActivity().permissionsGranted(getPermissionsForStorage())) {
                viewModel.validateTrackAndApply(track)
            }
        }
    }

    /**
     * Receives effect download, press and release events from the overlay's effect controls.
     */
    private val effectCallback = object : ActionableViewCallback {

        override fun onDownloadEffect(effect: Effect) {
            viewModel.downloadEffect(effect)
        }

        // prepareStartEffect can refuse the start, and then nothing is drawn or applied.
        override fun onStartEffect(effect: Effect) {
            if (!viewModel.prepareStartEffect()) {
                return
            }

            // Type 2001 goes to startVisualEffect, 2002 to startTimeEffect and 1001 to
            // startMaskEffect. Any other type id gives null, so no effect is applied.
            val effectDrawable = when (effect.typeId) {
                2001 -> startVisualEffect(effect)
                2002 -> startTimeEffect(effect)
                1001 -> startMaskEffect(effect)
                else -> null
            }

            // The view model starts applying only when the effect produced a drawable of the
            // expected kind.
            effectDrawable?.let { drawable ->
                viewModel.startApplyingEffect(drawable)
            }
        }

        // A release is ignored unless an effect is being applied, so a release without a prior
        // start is harmless.
        override fun onStopEffect(effect: Effect) {
            if (isEffectApplying) {
                viewModel.stopApplyingEffect()
            }
        }
    }

    /**
     * Receives every user action from the editor overlay and turns it into view model calls,
     * dialogs or host navigation.
     */
    private val overlayViewCallback = object : EditorOverlayView.Callback {

        override fun onColorEffectChecked(checkableEffect: CheckableArEffect) {
            handleCheckedColorEffect(checkableEffect)
        }

        // The ranges are synced with their current volumes and wrapped in a new VideoRangeList
        // before going to onNext with the drafts flag.
        override fun onNext() {
            viewModel.onNext(
                VideoRangeList(viewModel.syncVideoRangesAndVolume(videoRanges.data)),
                saveDrafts,
                OverlayNext(this@EditorFragment)
            )
        }

        override fun onBack() {
            actionCallback?.onEditorBack()
        }

        override fun onTimeLinePositionChanged(position: Int) {
            viewModel.userSeeksTo(position)
        }

        override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) {
            viewModel.loadThumbs(params, videoRanges.data)
        }

        override fun onStartTrackingTimeline() {
            viewModel.userStartedTrackingTimeline()
        }

        override fun onStopTrackingTimeline() {
            viewModel.userStoppedTrackingTimeline()
        }

        override fun onAdjustViewCalculated(adjustViewWidth: Int) {
            viewModel.calculateWaveBlocks(adjustViewWidth)
        }

        // The reset dialog appears only when there are unsaved visual or time effect changes;
        // otherwise the overlay resets at once.
        override fun onConfirmCancelVisualOrTimeEffects() {
            if (viewModel.containsVisualOrTimeEffectChanges()) {
                showConfirmationDialogInternal(EditorAlertType.RESET_EFFECTS,
                    OverlayConfirmCancelReset(this@EditorFragment))
            } else {
                binding.editorOverlayView.reset()
            }
        }

        // For type 1000, lastColorEffect must be non-null, or the !! throws. The unchecked
        // CheckableArEffect built here takes the put branch of handleCheckedColorEffect.
        override fun onCancel(effectType: Int) {
            when (effectType) {
                // color effect
                1000 -> handleCheckedColorEffect(CheckableArEffect(viewModel.lastColorEffect!!,
                    false, false))
                // mask, visual and time effects
                1001,
                2001,
                2002 ->
                    viewModel.cancelAppliedEffects()
            }

            // The video restarts after any cancel, including for types not matched above.
            viewModel.restartVideo()
        }

        // Only the four listed effect types hand the overlay's effect history to the view model.
        // The save and restart below run for every type.
        override fun onDone(effectType: Int) {
            // color, mask, visual and time effects
            if (effectType == 1000 || effectType == 1001
                || effectType == 2001 || effectType == 2002
            ) {
                viewModel.handleAppliedEffects(
                    effectType,
                    binding.editorOverlayView.videoEffectsHistory
                )
            }

            viewModel.saveEffects()
            viewModel.restartVideo()
        }

        override fun onTogglePlay() {
            viewModel.togglePlay()
        }

        // Trimming needs confirmation first, because it goes through the ADJUST_CLIPS alert.
        override fun onTrimVideo() {
            showConfirmationDialogInternal(EditorAlertType.ADJUST_CLIPS,
                OverlayTrimVideo(this@EditorFragment))
        }

        override fun onUndo() {
            viewModel.undoLastEffect()
        }

        override fun onOpenEffects(effectType: Int) {
            viewModel.prepareEditorEffects(effectType)
        }

        override fun onOpenAutoCut() {
            actionCallback?.onEditorOpenAutoCut(videoRanges)
        }

        override fun onDiscardRecommendedSound() {
            viewModel.discardRecommendedSound()
        }

        // The recommended sound is saved first, then the editor's effects, so the saved effects
        // include the new sound.
        override fun onSaveRecommendedSound() {
            viewModel.saveRecommendedSound()
            viewModel.saveEffects()
        }

        // The overlay's integer volume is converted with asSystemAudioVolume before it reaches the
        // view model.
        override fun onRecommendedSoundVolumeChanged(volume: Int) {
            viewModel.setMusicTracksVolume(volume.asSystemAudioVolume())
        }

        override fun onOriginalVideoVolumeChanged(volume: Int) {
            viewModel.setOriginalVideoVolume(volume.asSystemAudioVolume())
        }

        override fun onRecommendedSoundsVolumeDiscard() {
            viewModel.restoreRecommendedSoundsVolume()
        }

        override fun onRecommendedSoundsVolumeSave() {
        }

        override fun onAutoCutTrackClicked(autoCutTrack: AutoCutTrackWithState) {
            viewModel.handleAutoCutTrackClicked(autoCutTrack)
        }

        override fun onLutIntensityChanged(intensity: Float) {
            viewModel.setLutIntensity(intensity)
        }

        override fun onTimelineScrolled(currentTimeMs: Long) {
            viewModel.recommendedSoundAdjustingPositionChange(currentTimeMs)
        }

        override fun openAutoCutAdjustSound() {
            viewModel.startAutoCutAdjustSound()
        }

        override fun onAutoCutAdjustSoundDiscard() {
            viewModel.onAutoCutAdjustSoundDiscard()
        }

        override fun onAutoCutAdjustSoundSave() {
            viewModel.onAutoCutAdjustSoundSave()
        }

        override fun getThumbAspect(): Float = viewModel.thumbAspect

        override fun changeAutoCutSoundPosition() {
            viewModel.setAdjustStartPosition()
        }

        override fun onDeleteAutoCutTrack() {
            viewModel.deleteCurrentAutoCutTrack()
        }

        override fun onRecommendedSoundSearch() {
            handlePickMusicFromSource()
        }

        // Effects are saved before the host opens music editing. The same save runs before each
        // hand-off to the text, captions, sticker, interaction and blur screens.
        override fun onEditMusic() {
            viewModel.saveEffects()
            actionCallback?.onEditorHandleMusic(videoRanges)
        }

        override fun onOpenText() {
            viewModel.saveEffects()
            handleObjectEffectAction(ObjectEffect.TextEffect::class)
        }

        override fun onOpenCaptions() {
            viewModel.saveEffects()
            // NOT_AVAILABLE shows a snackbar. AVAILABLE and NO_SPEECH both open the text editor in
            // captions mode, and any other result does nothing.
            when (captionsProcessor.getCaptionsProcessingValidationType(videoRanges.data)) {
                CaptionProcessingValidationType.NOT_AVAILABLE ->
                    showSnackbar(
                        binding.editorParentView,
                        getString(R.string.captions_not_available_for_multiple_videos))
                CaptionProcessingValidationType.AVAILABLE, CaptionProcessingValidationType.NO_SPEECH ->
                    handleObjectEffectAction(ObjectEffect.TextEffect::class, isCaptions =  true)
                else -> {}
            }
        }

        override fun onOpenStickers() {
            viewModel.saveEffects()
            handleObjectEffectAction(ObjectEffect.StickerEffect::class)
        }

        override fun onOpenInteractions() {
            viewModel.saveEffects()
            actionCallback?.onEditorOpenInteractions()
        }

        override fun onOpenBlur() {
            viewModel.saveEffects()
            actionCallback?.onEditorOpenBlur(videoRanges)
        }
    }

    /**
     * Receives gestures on object effects (stickers, text, interactions, blur) from the board
     * view. The reported video size is the view model's preferred size.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {
        override val videoSize: Size get() = viewModel.preferredVideoSize

        // The effect is removed, then the board is hidden. Playback resumes if the provider pauses
        // during object editing.
        override fun onDelete(effect: ObjectEffect) {
            viewModel.removeObjectEffect(effect, true)
            binding.editorOverlayView.onShowBoard(false)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.playVideo()
            }
        }

        // The board is shown and, if the provider requires it, the video is paused before the
        // effect is selected, so editing starts on a still frame.
        override fun onStartAction(effect: ObjectEffect) {
            binding.editorOverlayView.onShowBoard(true)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.pauseVideo()
            }
            viewModel.selectEffect(effect)
        }

        // The final coordinates are committed once, at the end of the gesture; onMove leaves them
        // alone.
        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            binding.editorOverlayView.onShowBoard(false)
            viewModel.endUpdateObjectEffectCoordinates(effect, coordinatesParams, true)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.playVideo()
            }
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        }

        // Effects are saved before any editor opens. Sticker and text effects go to the
        // object-effect provider, interaction and blur effects go to the host, and any other
        // value, null included, is only selected.
        override fun onClick(effect: ObjectEffect?) {
            viewModel.saveEffects()
            when (effect) {
                is ObjectEffect.StickerEffect -> handleObjectEffectAction(ObjectEffect.StickerEffect::class, effect)
                is ObjectEffect.TextEffect -> {
                    binding.editorOverlayView.onShowTextEditor()
                    handleObjectEffectAction(ObjectEffect.TextEffect::class, effect)
                }
                is ObjectEffect.InteractionEffect -> {
                    binding.editorOverlayView.onShowTextEditor()
                    actionCallback?.onEditorOpenInteractionOnVideo(effect)
                }
                is ObjectEffect.BlurEffect -> {
                    actionCallback?.onEditorOpenBlur(videoRanges, effect)
                }
                else -> viewModel.selectEffect(effect)
            }
        }
    }

    // Falls back to the activity's back handling when the editor does not consume the event
    private val onBackCallback = object : OnBackPressedCallback(true) {
        // If the editor did not consume the press, the callback disables itself before forwarding,
        // so the activity's onBackPressed does not send the event back into this callback.
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Builds the effect's drawable from its provider. Only a VisualEffectDrawable is accepted; the
     * overlay then starts showing the effect in its assigned color. A missing provider or drawable
     * gives null.
     */
    private fun startMaskEffect(effect: Effect): EffectDrawable? = effect.provider?.provide()?.let { drawable ->
        if (drawable is VisualEffectDrawable) {
            binding.editorOverlayView.startEffect(getAssignedOverlayColor(effect))
            drawable
        } else {
            Log.w(TAG, "Not supported effect $effect")
            null
        }
    }

    private fun startVisualEffect(effect: Effect): EffectDrawable? = effect.provider?.provide()?.let { drawable ->
        if (drawable is VisualEffectDrawable) {
            binding.editorOverlayView.startEffect(getAssignedOverlayColor(effect))
            drawable
        } else {
            Log.w(TAG, "Not supported effect $effect")
            null
        }
    }

    /**
     * Same flow as startVisualEffect, but it accepts only a SpeedEffectDrawable.
     */
    private fun startTimeEffect(effect: Effect): EffectDrawable? = effect.provider?.provide()?.let { drawable ->
        if (drawable is SpeedEffectDrawable) {
            binding.editorOverlayView.startEffect(getAssignedOverlayColor(effect))
            drawable
        } else {
            Log.w(TAG, "Not supported effect $effect")
            null
        }
    }

    /**
     * Closing the text editor returns the overlay to its reset state through resetState.
     */
    override fun onTextEditorDone() {
        resetState()
    }

    /**
     * A null bitmap adds no effect. The appearance params and ratio are passed through unchanged
     * to the full-range text effect.
     */
    override fun onTextEditorEffectAdded(
        bitmap: Bitmap?,
        appearanceParams: JallaLioAppearanceParams,
        ratio: Float,
    ) {
        // The text is placed in the middle of the video at its own size.
        bitmap?.let {
            viewModel.putFullRangedTextEffect(
                it, appearanceParams, ratio,
                getCenterEffectCoordinatesParams(it.width, it.height, viewModel.preferredVideoSize)
            )
        }
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        viewModel.changeTextEffect(effect)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        viewModel.removeObjectEffect(effect, true)
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.putFullRangedStickerEffect(params)
    }

    /**
     * Does nothing when the fragment is below STARTED. Otherwise the overlay goes back to its
     * reset state.
     */
    override fun resetState() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            binding.editorOverlayView.reset()
        }
    }

    /**
     * Callback with actions edit screen to parent screen
     */
    interface OnActionCallback {
        fun onEditorBack()
        /**
         * Called when the user moves on; saveDrafts comes from the args flag and the draft may be
         * null.
         */
        fun onEditorNext(saveDrafts: Boolean, draft: Draft?)
        fun onEditorOpenTrimmer(videoRanges: VideoRangeList, track: TrackData?, videoAspect: AspectSettings)
        fun onEditorAddInteractionOnVideo()
        fun onEditorOpenInteractionOnVideo(interaction: ObjectEffect.InteractionEffect)
        fun onEditorOpenAutoCut(videoRanges: VideoRangeList)
        fun onEditorWithAutoCutAppliedBack()
        fun onEditorHandleMusic(videoRanges: VideoRangeList)
        fun onEditorOpenInteractions()
        /**
         * A null effect means a new blur; onClick passes an existing BlurEffect to edit it.
         */
        fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect? = null)
    }
}
