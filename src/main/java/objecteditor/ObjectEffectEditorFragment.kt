/*
 * Runs the screen for editing effects placed over a video. The screen has a preview surface, a
 * timeline of timed effects, a board for placing effects on the frame and a row of action buttons.
 * Arguments set by newInstance are read lazily and seeded into the activity-scoped view model in
 * onAttach. onViewCreated then starts the player, wires the views to the timeline, board and
 * playback callback objects, and subscribes to view-model data, which pushes position, thumbnails,
 * effects and selection back into the views. Text, sticker and captions editors open as sheets or
 * through the default feature, and they report back through the handler methods this class
 * implements.
 */
package objecteditor

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsBottomSheet
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.data.ObjectEffectEditorDefaultFeature
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import app.resource.ButtonsAdapter
import app.resource.StringResources
import app.texteditor.TextEditorBottomSheet
import app.ui.binding.TimelineScreenBinding
import captionsdialog.CaptionsDeleteDialog
import app.state.PlaybackBlockReason
import objecteditor2.ObjectAction
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * Implements the text, sticker and caption-delete callbacks so the editors and dialogs it opens
 * can hand their results back to the shared view model.
 */
internal class ObjectEffectEditorFragment : SdkBaseFragment(), OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler, CaptionsDeleteDialog.Callback {
    companion object {
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_IS_CAPTIONS = "EXTRA_IS_CAPTIONS"
        private const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        private const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"
        private const val CAPTIONS_SHEET = "CaptionsBottomSheet"
        private const val TEXT_STYLE_SHEET_TAG = "TextStyleBottomSheet"

        /**
         * Packs all inputs into the arguments bundle so they survive recreation. A null effect
         * stores a null uuid, and the type is stored as its Java Class, which effectType later
         * reads back with getSerializable.
         */
        fun newInstance(
            videoRanges: VideoRangeList,
            effect: ObjectEffect?,
            effectType: KClass<out ObjectEffect>,
            isCaptions: Boolean
        ): ObjectEffectEditorFragment {
            return ObjectEffectEditorFragment()
                .apply {
                    arguments = bundleOf(
                        EXTRA_VIDEO_RANGES to videoRanges,
                        EXTRA_EFFECT_UUID to effect?.uuid,
                        EXTRA_EFFECT_TYPE to effectType.java,
                        EXTRA_IS_CAPTIONS to isCaptions
                    )
                }
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private var binding: TimelineScreenBinding? = null
    /**
     * Throws on access while binding is null, so it may only be used between onCreateView and
     * onDestroyView.
     */
    private val bnd: TimelineScreenBinding
        get() = binding!!
    /**
     * Scoped to the activity, so its state outlives this fragment's view and must be told
     * explicitly to release the player in onDestroyView.
     */
    private val viewModel: ObjectEffectEditorViewModel by activityViewModel()
    /**
     * Resolved on first access with no synchronization. If the ranges argument is missing, it
     * fails with IllegalArgumentException instead of yielding null.
     */
    private val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val effectType by lazy(LazyThreadSafetyMode.NONE) {
        // Unchecked cast of the Class stored by newInstance. It selects which effects and actions
        // the view model returns.
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }
    private val isCaptions by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(EXTRA_IS_CAPTIONS, false)
    }

    /**
     * Enabled from creation. Unsaved changes lead to a reset confirmation, and no changes leave
     * the screen directly.
     */
    private val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (viewModel.containsChanges()) {
                showResetConfirmation()
            } else {
                popBackStack()
            }
        }
    }

    /**
     * Maps the playback bar's buttons. Cancel reuses the back-press logic, and done saves the
     * effects before leaving.
     */
    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun cancel() {
            backPressCallback.handleOnBackPressed()
        }

        override fun done() {
            viewModel.saveEffects()
            popBackStack()
        }

        override fun switchPlayback() {
            viewModel.togglePlayState()
        }
    }

    /**
     * Built lazily on first use in initView, which runs after onAttach has set the view model's
     * initial data. Each button click is dispatched by the action's type.
     */
    private val effectAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ButtonsAdapter(viewModel.getActions(effectType)) { action ->
            when (action) {
                is ObjectAction.TextAction -> {
                    when {
                        // Adding requires that no effect is selected. When ensureNoEffectSelected
                        // reports false, the click is dropped.
                        !viewModel.ensureNoEffectSelected() -> return@ButtonsAdapter
                        else -> {
                        }
                    }
                    viewModel.setPlayState(false)
                    // The board stays hidden while the text editor is open and is shown again by
                    // resetState when the editor finishes.
                    setBoardVisible(false)
                    addObjectEffect(ObjectEffect.TextEffect::class, null)
                }

                is ObjectAction.StickerAction -> {
                    when {
                        !viewModel.ensureNoEffectSelected() -> return@ButtonsAdapter
                        else -> {
                        }
                    }
                    viewModel.setPlayState(false)
                    addObjectEffect(ObjectEffect.StickerEffect::class, null)
                }

                is ObjectAction.EditAction -> {
                    // Only a selected text effect can be edited. No selection or a sticker ends
                    // the click here.
                    val effect =
                        viewModel.getSelectedEffectData().value as? ObjectEffect.TextEffect ?: return@ButtonsAdapter

                    viewModel.setPlayState(false)
                    when {
                        // Plain text reopens the text editor with the effect, while captions are
                        // edited in the captions sheet instead.
                        !effect.isCaptionEffect -> {
                            setBoardVisible(false)
                            addObjectEffect(ObjectEffect.TextEffect::class, effect)
                        }

                        else -> {
                            viewModel.startCaptionsEditing()
                            showCaptionsSheet()
                        }
                    }
                }

                is ObjectAction.DeleteAction -> {
                    val effect = viewModel.getSelectedEffectData().value ?: return@ButtonsAdapter
                    // Plain effects are removed at once. Captions first need confirmation, which
                    // arrives in onCaptionsDeleteConfirmed or onCaptionsDeleteDismissed.
                    when {
                        !effect.isCaptionEffect -> {
                            viewModel.removeSelectedEffect()
                        }

                        else -> {
                            val dialog = CaptionsDeleteDialog()
                            dialog.show(childFragmentManager, "CaptionsDeleteDialog")
                        }
                    }
                }

                is ObjectAction.RecreateCaptionsAction -> when {
                    // When captions already exist, they are paused and the user must confirm
                    // before they are replaced. With none, captions restart straight away.
                    viewModel.hasCaptionEffects() -> {
                        viewModel.playCaptions(false)
                        viewModel.confirmationDialogProvider.show(
                            WeakReference(requireContext()),
                            childFragmentManager,
                            EditorAlertType.CREATE_NEW_CAPTIONS,
                            doOnPositive = {
                                viewModel.restartCaptions()
                                showCaptionsSheet()
                            },
                        )
                    }

                    else -> {
                        viewModel.restartCaptions()
                        showCaptionsSheet()
                    }
                }

                is ObjectAction.StyleAction -> {
                    // Settles any timeline fling first so the position is fixed while styling.
                    bnd.timelineView.forceFinishOfScroll()
                    viewModel.startTextEditing()
                    // Shown on the activity's manager under TEXT_STYLE_SHEET_TAG, which
                    // showIfNoTextStyleSheet looks up to block selection changes while it is open.
                    TextEditorBottomSheet.newInstance(
                        measureBoardHeight(),
                        measureTimelineOffset()
                    ).show(requireActivity().supportFragmentManager, TEXT_STYLE_SHEET_TAG)
                }

                else -> Unit
            }
        }
    }

    // Distance from the top of the surface view to the bottom of the timeline container
    private fun measureTimelineOffset(): Int {
        // Both positions are window coordinates. For example, a container top at 900 with height
        // 300 and a surface top at 100 gives 900 + 300 - 100 = 1100.
        val pos = IntArray(2)
        bnd.timelineContainer.getLocationInWindow(pos)
        val offset = pos[1] + bnd.timelineContainer.height
        bnd.surfaceView.getLocationInWindow(pos)
        return offset - pos[1]
    }

    /**
     * Screen height minus the controller's top plus its height. For example, 2000 - 1500 + 120 =
     * 620.
     */
    private fun measureBoardHeight(): Int {
        val pos = IntArray(2)
        bnd.playbackController.getLocationInWindow(pos)
        val subsHeight = pos[1]
        return Resources.getSystem().displayMetrics.heightPixels - subsHeight + bnd.playbackController.height
    }

    /**
     * Runs the action only when no style sheet is present. This is why board and timeline taps do
     * nothing while styling.
     */
    private fun showIfNoTextStyleSheet(action: () -> Unit) {
        if (requireActivity().supportFragmentManager.findFragmentByTag(TEXT_STYLE_SHEET_TAG) == null) {
            action.invoke()
        }
    }

    // Text and stickers go to their editors as the default feature routes them: through the
    // activity's OnObjectEffectEditorActionHandler.
    private fun addObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?) =
        ObjectEffectEditorDefaultFeature().handleAction(WeakReference(this), type, effect, videoRanges, false)

    /**
     * Pops from the parent manager, which removes this fragment.
     */
    private fun popBackStack() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Forwards timeline gestures and requests to the view model.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override fun getAspectRatio() = viewModel.provideThumbAspect()

        // Enables scaling, time pointers and adding timeline rows.
        override val supportsScale: Boolean = true
        override val supportsTimePointers: Boolean = true
        override val supportsTimelineCountIncrement: Boolean = true

        // A timed effect that is not an ObjectEffect reaches the view model as null.
        override fun changeEffectSelection(effect: TimedEffect?) = showIfNoTextStyleSheet {
            viewModel.toggleSelection(effect as? ObjectEffect)
        }

        override fun getFormattedDuration(duration: Long) =
            viewModel.getTimelineDurationFormatter().format(duration)

        override fun getMinEffectDurationMs() = viewModel.minEffectDurationMs

        override fun incrementTimelineCount(next: Boolean) {
            viewModel.addTimeline(next)
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun onEffectChanged(effect: TimedEffect) {
            // Casts without checking, so the timeline must only hold ObjectEffects, which
            // getEffects supplies.
            viewModel.updateObjectEffect(effect as ObjectEffect)
        }

        override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
            // Thumbnails are requested for all clips of the edited range.
            viewModel.requestThumbs(thumbParams, videoRanges.data)
        }

        // The view model takes the position as an Int.
        override fun onPositionChanged(position: Long, byUser: Boolean, clarifyPosition: Boolean) =
            viewModel.setVideoPosition(position.toInt(), byUser, clarifyPosition)

        // The timeline never refreshes an effect view immediately and never gets a recalculated
        // effect back.
        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect) = false
        override fun recalculateEffect(effect: TimedEffect): TimedEffect? = null
    }

    /**
     * Forwards taps and gestures on the preview board to the view model.
     */
    private val boardCallback = object : BoardView.OnActionCallback {
        override fun onClick(effect: ObjectEffect?) {
            showIfNoTextStyleSheet {
                when {
                    // A tap on an effect applies it, and a tap on empty space clears the
                    // selection.
                    effect != null -> viewModel.applyEffect(effect)
                    else -> viewModel.clearSelection()
                }
            }
        }

        override val videoSize: Size
            get() = viewModel.getPreferredVideoSize()

        override fun onDelete(effect: ObjectEffect) {}
        // Coordinates are committed only when a gesture ends, and onMove ignores intermediate
        // positions.
        override fun onEndAction(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) = viewModel.updateEffectCoordinates(effect, coordinatesParams)

        override fun onMove(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {
        }

        // Starting a drag also applies the effect, unless the style sheet is open.
        override fun onStartAction(effect: ObjectEffect) {
            showIfNoTextStyleSheet {
                viewModel.applyEffect(effect)
            }
        }
    }

    /**
     * Seeds the view model before any view or adapter exists, so later queries such as getActions
     * see the right uuid, type and captions mode.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel.apply {
            initEffectData = ObjectEffectEditorViewModel.ObjectEffectData(
                uuid = requireArguments().getParcelable(EXTRA_EFFECT_UUID),
                type = effectType
            )
            captionsMode = isCaptionsEnabled()
        }
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimelineScreenBinding.inflate(inflater, container, false)
        return bnd.root
    }

    /**
     * The surface is detached and the player released while the binding still exists, because the
     * holder is read through it. Clearing the binding must therefore come last.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val holder = bnd.surfaceView.holder
        viewModel.detachSurface(holder)
        viewModel.releasePlayer()
        binding = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Playback pauses whenever the fragment stops being visible.
        viewModel.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player gets the surface holder and clip list before the views are wired and
        // observed.
        val holder = bnd.surfaceView.holder
        viewModel.initPlayer(holder, videoRanges.data.toList())
        initView()
        observeData()

        // If layout has already happened, the board's size is recorded now. Otherwise a one-shot
        // listener records it on the first layout and then removes itself.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            viewModel.objectEffectAreaSize = Size(bnd.boardView.width, bnd.boardView.height)
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    viewModel.objectEffectAreaSize = Size(bnd.boardView.width, bnd.boardView.height)
                }
            })
        }
    }

    /**
     * A text effect gets edit and delete, plus style when it is not a caption and the config
     * supports styles. A sticker gets only delete, and null or another type gets nothing.
     */
    private fun buildEditorOptions(effect: ObjectEffect?): List<ObjectAction> {
        return when (effect) {
            is ObjectEffect.TextEffect -> {
                mutableListOf<ObjectAction>(
                    ObjectAction.EditAction(),
                    ObjectAction.DeleteAction()
                ).apply {
                    when {
                        !effect.isCaptionEffect && viewModel.editorConfig.supportsTextStyles -> add(
                            ObjectAction.StyleAction()
                        )
                    }
                }
            }

            is ObjectEffect.StickerEffect -> {
                listOf(ObjectAction.DeleteAction())
            }
            else -> emptyList()
        }
    }

    private fun isCaptionsEnabled() = isCaptions
    /**
     * True only when this editor is for text effects and captions are available.
     */
    private fun isTextEffectSelected(): Boolean {
        val isText = effectType.kotlin == ObjectEffect.TextEffect::class
        return (isText && viewModel.isCaptionsAvailable())
    }

    /**
     * INVISIBLE keeps the board's layout size, unlike GONE, so measured sizes stay valid while it
     * is hidden.
     */
    private fun setBoardVisible(isVisible: Boolean) {
        bnd.boardView.visibility = when (isVisible) {
            true -> View.VISIBLE
            false -> View.INVISIBLE
        }
    }

    /**
     * Sized by the same measurements as the style sheet and tagged so onTimelineLayoutChanged can
     * find it.
     */
    private fun showCaptionsSheet() {
        CaptionsBottomSheet.newInstance(measureBoardHeight(), measureTimelineOffset())
            .show(requireActivity().supportFragmentManager, CAPTIONS_SHEET)
    }

    /**
     * The minimum duration is shown in seconds, so 1500 ms appears as 1.5. Any other reason shows
     * an empty message.
     */
    private fun showEditorError(error: PlaybackBlockReason) {
        val errorMessage = when (error) {
            is PlaybackBlockReason.MinDuration -> getString(
                StringResources.minEffectDurationError,
                viewModel.objectEditorConfig.objectEffectMinDurationMs / 1000F
            )

            is PlaybackBlockReason.NoVideo -> getString(StringResources.noVideoError)
            else -> ""
        }
        showSnackbar(bnd.coordinatorLayout, errorMessage)
    }

    /**
     * The screen is left only from discardChanges' completion, after the view model has dropped
     * the edits.
     */
    private fun showResetConfirmation() {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.discardChanges {
                    popBackStack()
                }
            }
        )
    }

    /**
     * Wires the timeline, playback bar, action list and board to their callbacks. It runs once per
     * view.
     */
    private fun initView() {
        bnd.timelineView.apply {
            setActionCallback(timelineCallback)
            setVideoRanges(videoRanges.data)
            updateTotalDuration(videoRanges.data.calculateDuration())
            // The qualifier picks the timeline view provider registered for object effects.
            val timelineViewProvider: TimelineViewProvider by inject(named("objectEffectTimelineViewProvider"))
            setTimelineViewProvider(timelineViewProvider)
            setTimelineCount(viewModel.getTrackCount())
            setMaxVisibleTimelineCount(viewModel.maxTimelineCount)
            showVideoVolume(false)
        }
        bnd.playbackController.callback = playbackCallback

        bnd.recyclerView.adapter = effectAdapter

        bnd.boardView.apply {
            // The image loader is resolved from the container with this fragment's context as its
            // parameter.
            val imageLoader: ImageLoader by inject {
                parametersOf(requireContext())
            }
            setImageLoader(imageLoader)
            onActionCallback = boardCallback
            visibility = View.VISIBLE
        }

        // Every layout pass of the timeline is checked for a height change at the bottom edge.
        bnd.timelineView.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            onTimelineLayoutChanged(top, bottom, oldTop, oldBottom)
        }
    }

    /**
     * Only a moved bottom edge matters. It resizes an open captions sheet to the new board height.
     */
    private fun onTimelineLayoutChanged(top: Int, bottom: Int, oldTop: Int, oldBottom: Int) {
        when {
            (bottom - oldBottom != 0) -> {
                val beautySheet =
                    requireActivity().supportFragmentManager.findFragmentByTag(CAPTIONS_SHEET)
                if (beautySheet is CaptionsBottomSheet) {
                    beautySheet.updateHeight(measureBoardHeight())
                }
            }

            else -> Unit
        }
    }

    private fun observeData() {
        // Every observer is bound to the view lifecycle, so updates stop when the view is
        // destroyed.
        viewModel.getPlayState().nonNull().observe(viewLifecycleOwner) {
            bnd.playbackController.play(it)
        }
        viewModel.getPositionLiveData().nonNull().observe(viewLifecycleOwner) {
            bnd.timelineView.setPlayerPosition(it)
            bnd.boardView.setPosition(it.toLong())
        }
        viewModel.thumbsMeta.nonNull().observe(viewLifecycleOwner) { meta ->
            meta?.let {
                bnd.timelineView.setThumbsMeta(it)
            }
        }
        // Captures the current binding so the collector does not read the nullable field later.
        val viewBinding = bnd
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.thumbsState.collect { thumbs ->
                // One bitmap list per clip (by mediaId), given to the timeline in playing order.
                viewBinding.timelineView.setThumbs(videoRanges.data.flatMap { thumbs[it.mediaId].orEmpty() })
            }
        }
        // Each new effect list resets the row count before submitting, and the edit action shows
        // only when the list has items.
        viewModel.getEffects(effectType).nonNull().observe(viewLifecycleOwner) { list ->
            bnd.timelineView.apply {
                setTimelineCount(viewModel.getTrackCount())
                submitEffectList(list)
            }
            effectAdapter.setEditActionVisible(!list.isEmpty())
        }
        viewModel.getEffectsData().nonNull().observe(viewLifecycleOwner) {
            bnd.boardView.setEffects(it.toSet())
        }
        // Observed without nonNull, because a null selection is meaningful: it disables every
        // effect-specific action.
        viewModel.getSelectedEffectData().observe(viewLifecycleOwner) {
            bnd.timelineView.setSelectedEffect(it)
            effectAdapter.setEnabledActions(buildEditorOptions(it))
        }

        viewModel.getPlayEnabledData().nonNull().observe(viewLifecycleOwner) {
            effectAdapter.setSecondaryEnabled(it)
        }

        // Only content not yet handled is shown, so each error produces one snackbar.
        viewModel.getEventsData().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { error ->
                showEditorError(error)
            }
        }

        viewModel.getScreenViewportData().observe(viewLifecycleOwner) {
            bnd.boardView.screenViewport = it
        }

        // In captions mode, a captions action starts transcription and opens the sheet. Otherwise,
        // unless this is a text editor with captions available, it opens the editor for a new
        // effect of this type.
        viewModel.getCaptionsActionEvent().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                when {
                    isCaptionsEnabled() -> {
                        viewModel.transcribeCaptions()
                        showCaptionsSheet()
                    }
                    !isTextEffectSelected() -> addObjectEffect(effectType.kotlin, null)
                }
            }
        }
    }

    /**
     * Window insets are applied only to the tools container.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(bnd.toolsContainer)

    /**
     * Adds the text effect from the editor's bitmap and appearance.
     */
    override fun onTextEditorEffectAdded(
        bitmap: Bitmap?,
        appearanceParams: JallaLioAppearanceParams,
        backgroundPadding: Float
    ) {
        // A text effect is drawn from its bitmap, so none is added without one.
        viewModel.addText(bitmap ?: return, appearanceParams, backgroundPadding)
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) =
        viewModel.updateTextEffect(effect)

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        viewModel.removeEffect(effect)
    }

    /**
     * Shows the board again after the text editor hid it.
     */
    override fun resetState() {
        setBoardVisible(true)
    }

    override fun onTextEditorDone() {
        resetState()
    }

    /**
     * Confirmation deletes the captions, while dismissal only restores playback.
     */
    override fun onCaptionsDeleteConfirmed() {
        viewModel.deleteCaption()
    }

    override fun onCaptionsDeleteDismissed() {
        viewModel.resetPlayback()
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.addSticker(params)
    }
}
