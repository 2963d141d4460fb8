/*
 * Hosts the captions panel as a bottom sheet that cannot be swiped away, with its content driven
 * by a shared ObjectEffectEditorViewModel. The view model's actionState chooses which fixed set of
 * views is shown: progress, empty, initial, editing, language panel or style panel. The back and
 * done buttons branch on that same state. The style controls (alignment, fill, color, typeface and
 * text style) are read back into a CaptionsStyle by getCurrentTextStyle and sent to the view
 * model, either as a preview or to apply to all captions. The preview list follows playback, and a
 * drag on it pauses playback and seeks.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.jallalio.ui.LanguageAdapter
import app.jallalio.ui.CaptionsListAdapter
import app.jallalio.ui.ColorPickerAdapter
import app.jallalio.ui.TypefaceAdapter
import captions.CaptionsEvent
import captions.CaptionsStyle
import objecteditor.ObjectEffectEditorViewModel
import app.texteditor.TextStyleAdapter
import app.texteditor.TextTypeAdapter
import app.resource.StringResources
import app.resource.ResourceDimens
import app.ui.binding.CaptionsBottomSheetBinding

class CaptionsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other screens that obtain
     * ObjectEffectEditorViewModel the same way see the same captions state.
     */
    private val viewModel by sharedViewModel<ObjectEffectEditorViewModel>()

    private val languageAdapter = LanguageAdapter { data -> viewModel.selectLanguage(data.captionsLanguage) }

    /**
     * Lazy, so resources and the injected color provider are read only once the fragment is
     * attached. When no text style is chosen, the first provider color starts selected. A tap
     * resets the text style in the view model, selects the tapped color only if the style is then
     * None, and refreshes the preview.
     */
    private val colorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ColorPickerAdapter(resources.getDimension(R.dimen.captions_colors_margin).toInt()) { color ->
            viewModel.resetTextStyle()
            selectColorIfNoTextStyle(color)
            updateTextPreview()
        }.apply {
            submitList(colorProvider.textColorResourcesList)
            if (viewModel.selectedTextStyle == TextStyleType.None) select(colorProvider.textColorResourcesList.first())
        }
    }

    private val textStyleGroupAdapter = TextStyleAdapter {
        viewModel.selectTextStyleGroup(it.data)
    }

    /**
     * Picking a text style turns off the fill background first. The None item restores the default
     * color selection, and any other style clears the color choice. The lambda reads binding, so
     * it must only run while the view exists.
     */
    private val textStyleAdapter = TextTypeAdapter { item ->
        binding.captionsStyleActionView.isTextFillBackground = false
        if (item.data.id == TextStyleType.None.id) {
            colorAdapter.resetSelection()
        } else {
            colorAdapter.clearSelection()
        }
        viewModel.selectTextStyleItem(item)
        updateTextPreview()
    }

    private val colorProvider: JallaLioColorProvider by inject()

    private val typefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TypefaceAdapter {
            viewModel.selectTypeface(it)
            updateTextPreview()
        }
    }

    /**
     * Every view the state switcher controls: setVisibleViews hides each member that is not in the
     * requested set. Views outside this set, such as background and container, are never changed
     * by state switches.
     */
    private val allViews: Set<View> by lazy {
        with(binding) {
            setOf<View>(
                captionsLanguagesList,
                captionsLanguage,
                captionsTitle,
                captionsBack,
                doneButton,
                captionsPreviewList,
                captionsDivider,
                captionsDeleteAll,
                captionsStyleButton,
                captionsEdit,
                captionsPlay,
                captionsMessage,
                captionsStyleActionView,
                captionsTextTypefaceRecyclerView,
                captionProgressText,
                captionProgressTitle,
                captionProgress,
                captionsTextColorRecyclerView,
                captionsTextTypefaceRecyclerView,
                captionsEmptyImage,
                captionsEmptyText,
                captionsPrimaryAction,
                textStyleGroupList,
                textStyleList
            )
        }
    }

    /**
     * Shown for ClearEvent: the header plus the empty image, text and primary action, which calls
     * retryCaptions.
     */
    private val initialStateViews: Set<View> by lazy {
        with(binding) {
            setOf<View>(
                captionsTitle,
                captionsBack,
                captionsLanguage,
                captionsDivider,
                captionsEmptyImage,
                captionsEmptyText,
                captionsPrimaryAction
            )
        }
    }

    /**
     * Shown for CaptionsEvent.Progress, with the progress bar and its percentage text.
     */
    private val progressStateViews: Set<View> by lazy {
        with(binding) {
            setOf<View>(
                captionsTitle,
                captionsLanguage,
                captionsBack,
                captionProgressText,
                captionProgressTitle,
                captionProgress,
                captionsDivider
            )
        }
    }

    /**
     * Shown for StopEvent, the editing screen with the preview list and the play, edit, style,
     * delete-all and done buttons.
     */
    private val editingStateViews: Set<View> by lazy {
        with(binding) {
            setOf<View>(
                captionsTitle,
                captionsBack,
                doneButton,
                captionsPlay,
                captionsLanguage,
                captionsEdit,
                captionsStyleButton,
                captionsDeleteAll,
                captionsDivider,
                captionsPreviewList
            )
        }
    }

    /**
     * Shown for ResetEvent: only the header and the message.
     */
    private val emptyStateViews: Set<View> by lazy {
        with(binding) {
            setOf<View>(captionsTitle, captionsBack, captionsLanguage, captionsDivider, captionsMessage)
        }
    }

    /**
     * Shown for PlayEvent: only the language list and the done button, so the header is hidden.
     */
    private val languagesPanelViews: Set<View> by lazy {
        setOf<View>(binding.captionsLanguagesList, binding.doneButton)
    }

    /**
     * Shown for PauseEvent. The color, typeface and text style lists are in allViews but not in
     * this set, so this state hides them; the set*PanelVisible functions reveal them one at a
     * time.
     */
    private val stylePanelViews: Set<View> by lazy {
        with(binding) {
            setOf<View>(captionsTitle, captionsBack, doneButton, captionsStyleActionView)
        }
    }

    /**
     * Read from the arguments set by newInstance. A missing key yields 0, and requireArguments
     * throws if the fragment has no arguments bundle.
     */
    private val peekHeight by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt(PEEK_HEIGHT, 0) }
    private val maxHeight by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt(MAX_HEIGHT, 0) }
    /**
     * Twice the snap offset dimension, truncated to whole pixels. The smooth scroller shifts its
     * stopping point by this amount.
     */
    val snapOffset by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimension(ResourceDimens.captions_snap_offset).toInt() * 2
    }

    /**
     * Aligns the target caption to the top of the list, then stops snapOffset pixels short of that
     * in either direction. With snapOffset 20, a dy of -100 becomes -80, a dy of 100 becomes 80,
     * and 0 becomes 20.
     */
    private val smoothScroller by lazy(LazyThreadSafetyMode.NONE) {
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }

            override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                val result = super.calculateDyToMakeVisible(view, snapPreference)
                return if (result <= 0) {
                    result + snapOffset
                } else {
                    result - snapOffset
                }
            }

            /**
             * Returns milliseconds per pixel. For example, 150 / 480 dpi ≈ 0.31 ms per pixel, so
             * the travel time stays alike across screen densities.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 150f /
                        displayMetrics.densityDpi
            }
        }
    }
    /**
     * Pauses captions playback as soon as the user starts dragging the preview list. When a drag
     * comes to rest, it seeks to the first fully visible caption and resumes playback. lastState
     * skips SETTLING, so a fling (DRAGGING, SETTLING, IDLE) still counts as a finished drag, while
     * a programmatic smooth scroll (SETTLING, IDLE) does not trigger a seek.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        private var lastState: Int = -1
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                viewModel.playCaptions(false)
            } else if (lastState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    .let {
                        viewModel.seekToCaptionAt(it)
                    }
                viewModel.playCaptions(true)
            }
            if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                lastState = newState
            }
        }

        // Runs on every scroll step, programmatic ones included, and marks the first fully visible
        // caption as selected in the view model.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().let {
                viewModel.selectCaptionAt(it)
            }
        }
    }

    /**
     * Each panel button closes the other two panels before opening its own, so at most one of the
     * style, color and typeface panels is open at a time.
     */
    private val actionCallback = object : CaptionsStyleActionView.ActionCallback {
        override fun onStyleClicked() {
            setTypefacePanelVisible(false)
            setColorPanelVisible(false)
            setTextStylePanelVisible(true)
        }

        override fun onAlignmentChanged() {
            updateTextPreview()
        }

        override fun onColorClicked() {
            setTextStylePanelVisible(false)
            setTypefacePanelVisible(false)
            setColorPanelVisible(true)
        }

        // The action view keeps its own isTextFillBackground, which getCurrentTextStyle reads
        // later. A fill change drops any text style, and if one was set, the color selection first
        // returns to its default.
        override fun onFillTypeChanged(fill: Boolean) {
            if (viewModel.selectedTextStyle != TextStyleType.None) {
                colorAdapter.resetSelection()
            }
            viewModel.resetTextStyle()
            updateTextPreview()
        }

        override fun onTypefaceClicked() {
            setTextStylePanelVisible(false)
            setColorPanelVisible(false)
            setTypefacePanelVisible(true)
        }
    }

    /**
     * Lazy because computeContentHeight reads arguments and resources, which need the fragment
     * attached. The adapter receives the pixel height left for the caption list.
     */
    private val previewAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsListAdapter(computeContentHeight())
    }

    /**
     * Top edge of the activity's visible display frame. It stays 0 when there is no activity or
     * window, since the Rect starts at zeros.
     */
    private fun getWindowTopInset(): Int {
        val rect = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        return rect.top
    }

    /**
     * Routes the system back button through handleBackPressed instead of the default cancel. When
     * the dialog shows, the sheet's peek height is set to maxHeight and it starts collapsed. It is
     * not hideable and ignores outside taps, so closing goes only through this fragment's
     * handlers.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {

            override fun onBackPressed() {
                handleBackPressed()
            }
        }.apply {
            setOnShowListener {
                val bottomSheet =
                    findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    behavior.peekHeight = maxHeight
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    behavior.isHideable = false
                    setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * Back steps out of the current mode. From the style panel (PauseEvent), it applies the edited
     * style to all captions, returns to editing and resets the style controls. From editing
     * (StopEvent), it asks before discarding changes. During Progress, it discards at once. In any
     * other state, it closes through closeOrPop.
     */
    fun handleBackPressed() {
        when (viewModel.actionState.value) {
            is CaptionsEvent.PauseEvent -> {
                viewModel.applyCaptionsStyleToAll(getCurrentTextStyle())
                viewModel.setBottomSheetState(CaptionsEvent.StopEvent)
                resetCaptionsStyle()
            }
            is CaptionsEvent.StopEvent -> {
                viewModel.confirmationDialogProvider.show(
                    WeakReference(requireContext()),
                    childFragmentManager,
                    alertType = EditorAlertType.DISCARD_CAPTIONS,
                    doOnPositive = { viewModel.discardCaptionChanges() },
                )
            }
            is CaptionsEvent.Progress -> {
                viewModel.discardCaptionChanges()
            }
            else -> {
                closeOrPop()
            }
        }
    }

    /**
     * Puts the controls back to their defaults: default alignment, first typeface, no fill,
     * default color and no text style. The next visit to the style panel therefore starts from
     * these defaults.
     */
    private fun resetCaptionsStyle() {
        binding.captionsStyleActionView.currentTextAlignment = JallaLioAlignment.DEFAULT
        viewModel.selectFirstTypeface()
        binding.captionsStyleActionView.isTextFillBackground = false
        colorAdapter.resetSelection()
        viewModel.resetTextStyleSelection()
    }

    /**
     * Non-null only between onCreateView and onDestroyView. binding throws a NullPointerException
     * if read outside that window, for example from an adapter callback after the view is gone.
     */
    private var _binding: CaptionsBottomSheetBinding? = null
    private val binding: CaptionsBottomSheetBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CaptionsBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Captions playback stops before the binding is released.
        viewModel.playCaptions(false)
        _binding = null
    }

    /**
     * Clearing the dim flag keeps the content behind the sheet visible. LiveData observers deliver
     * only once the view lifecycle is started, so the adapters set in initViews are in place
     * before the first values arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        observeData()
        initViews()
    }

    /**
     * Sizes the layout from the peek height, then wires the adapters, the three-column grids and
     * the click handlers. It hides the style button when the editor config does not support text
     * styles.
     */
    private fun initViews() = with(binding) {
        applyLayoutHeights(this, peekHeight)
        captionsLanguagesList.adapter = languageAdapter
        captionsPreviewList.adapter = previewAdapter
        textStyleGroupList.adapter = textStyleGroupAdapter
        textStyleList.adapter = textStyleAdapter
        textStyleList.layoutManager = GridLayoutManager(requireContext(), 3)
        captionsPlay.setOnClickListener(::onPlayPauseClicked)
        captionsLanguage.setOnClickListener(::onLanguageButtonClicked)
        captionsStyleButton.setOnClickListener(::onStartEditingClicked)
        doneButton.setOnClickListener(::onSaveClicked)
        captionsBack.setOnClickListener(::onBackClicked)
        captionsEdit.setOnClickListener(::onEditClicked)
        captionsDeleteAll.setOnClickListener(::onDeleteAllClicked)
        captionsStyleActionView.actionCallback = actionCallback
        if (!viewModel.editorConfig.supportsTextStyles) {
            captionsStyleActionView.hideStyleButton()
        }
        captionsTextTypefaceRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        captionsTextTypefaceRecyclerView.adapter = typefaceAdapter
        captionsTextColorRecyclerView.adapter = colorAdapter
        // Forward touches on the background to the activity, shifted by the window's top inset
        val windowTopInset = getWindowTopInset()
        background.setMotionEventListener {
            it.setLocation(it.x, it.y + windowTopInset)
            requireActivity().dispatchTouchEvent(it)
        }
        captionsPrimaryAction.setOnClickListener(::onPrimaryActionClicked)
        container.setOnTouchListener(::onTouchConsumed)
        // Shows a captions-saved snackbar anchored to snackbarAnchor when the finish event carries
        // content that has not been handled yet. Nothing is shown once the dialog window is gone.
        viewModel.getFinishEvent().observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                dialog?.window?.decorView?.let { decorView -> showSnackbar(
                    decorView,
                    binding.snackbarAnchor,
                    getString(StringResources.captions_saved)
                ) }
            }
        }
    }

    // Consumes touches so they do not reach the views behind the container
    private fun onTouchConsumed(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    /**
     * Uses isVisible, so a closed text style panel becomes GONE and frees its space. The typeface
     * and color panels below use isInvisible instead, so they keep theirs. The matching
     * action-view button is activated while its panel is open.
     */
    private fun setTextStylePanelVisible(isVisible: Boolean) = with(binding) {
        captionsStyleActionView.binding.editorTextStyleBtn.isActivated = isVisible
        textStyleGroupList.isVisible = isVisible
        textStyleList.isVisible = isVisible
    }

    private fun setTypefacePanelVisible(isVisible: Boolean) = with(binding) {
        captionsTextTypefaceRecyclerView.isInvisible = !isVisible
        captionsStyleActionView.binding.editorTextTypefaceBtn.isActivated = isVisible
    }

    private fun setColorPanelVisible(isVisible: Boolean) = with(binding) {
        captionsTextColorRecyclerView.isInvisible = !isVisible
        captionsStyleActionView.binding.editorTextColorBtn.isActivated = isVisible
    }

    private fun onPlayPauseClicked(ignore: View) {
        viewModel.togglePlayState()
    }

    /**
     * Enters the style panel: state PauseEvent, playback stopped and the saved style restored. The
     * current control values are recorded as the initial style, and then the typeface panel opens
     * on its own.
     */
    private fun onStartEditingClicked(ignore: View) = with(viewModel) {
        setBottomSheetState(CaptionsEvent.PauseEvent)
        playCaptions(false)
        restoreCaptionsStyle()
        setInitialCaptionStyle(getCurrentTextStyle())
        setColorPanelVisible(false)
        setTextStylePanelVisible(false)
        setTypefacePanelVisible(true)
    }

    private fun onPrimaryActionClicked(ignore: View?) {
        viewModel.retryCaptions()
    }

    private fun onBackClicked(ignore: View) {
        handleBackPressed()
    }

    private fun onLanguageButtonClicked(ignore: View) {
        viewModel.setBottomSheetState(CaptionsEvent.PlayEvent)
    }

    /**
     * Playback pauses before the selection dialog opens. The dialog is shown on the activity's
     * fragment manager, not this sheet's child manager.
     */
    private fun onEditClicked(ignore: View) {
        viewModel.playCaptions(false)
        CaptionsSelectionDialog.newInstance()
            .show(requireActivity().supportFragmentManager, "CaptionsEditingBottomSheet")
    }

    /**
     * Only after confirmation are the captions cleared and the effects saved; the sheet then
     * closes through closeOrPop.
     */
    private fun onDeleteAllClicked(ignore: View) = with(viewModel) {
        confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            alertType = EditorAlertType.DELETE_ALL_CAPTIONS,
            doOnPositive = {
                clearCaptions()
                saveEffects()
                closeOrPop()
            }
        )
    }

    /**
     * Done depends on the state. In the language panel (PlayEvent), it applies the chosen
     * language. In the style panel (PauseEvent), it applies the style to all captions and returns
     * to editing. Otherwise, it saves all effects and dismisses the dialog.
     */
    private fun onSaveClicked(ignore: View) {
        when (viewModel.actionState.value) {
            is CaptionsEvent.PlayEvent -> {
                viewModel.applyCaptionsLanguage()
            }
            is CaptionsEvent.PauseEvent -> {
                viewModel.applyCaptionsStyleToAll(getCurrentTextStyle())
                viewModel.setBottomSheetState(CaptionsEvent.StopEvent)
            }
            else -> {
                viewModel.saveEffects()
                dialog?.dismiss()
            }
        }
    }

    private fun observeData() = with(viewModel) {
        selectedCaptionsLanguage.observe(viewLifecycleOwner) { data ->
            data?.let { binding.captionsLanguage.setText(it.resId) }
        }
        getTextStyleGroupItems().observe(viewLifecycleOwner) {
            textStyleGroupAdapter.submitList(it)
            textStyleGroupAdapter.notifyDataSetChanged()
        }
        getTextStyleItems().observe(viewLifecycleOwner) {
            textStyleAdapter.submitList(it)
            textStyleAdapter.notifyDataSetChanged()
        }
        getLanguageItems().observe(viewLifecycleOwner) {
            languageAdapter.submitList(it)
        }
        getCaptionItems().observe(viewLifecycleOwner) {
            previewAdapter.submitList(it)
        }
        getPlayableSegment().observe(viewLifecycleOwner) {
            // Positions that ask for smooth scrolling animate through smoothScroller; all others
            // jump straight to the position.
            if (it.isSmoothScroll) {
                smoothScrollTo(binding.captionsPreviewList, it.position)
            } else {
                binding.captionsPreviewList.scrollToPosition(it.position)
            }
        }
        getPlayState().observe(viewLifecycleOwner) {
            binding.captionsPlay.isSelected = it
        }
        // Maps each state to the set of views it shows. Progress is handled inline and returns
        // early, because it also updates the bar and the percentage text. Any state not listed
        // leaves the views as they are.
        actionState.observe(viewLifecycleOwner) { state ->
            val viewsToSet = when (state) {
                is CaptionsEvent.Progress -> {
                    setVisibleViews(progressStateViews)
                    binding.captionProgress.setProgress(state.progress)
                    binding.captionProgressText.text =
                        resources.getString(StringResources.captions_progress, state.progress)
                    return@observe
                }
                CaptionsEvent.ResetEvent -> {
                    emptyStateViews
                }
                CaptionsEvent.ClearEvent -> {
                    initialStateViews
                }
                CaptionsEvent.StopEvent -> {
                    editingStateViews
                }
                CaptionsEvent.PlayEvent -> {
                    languagesPanelViews
                }
                CaptionsEvent.PauseEvent -> {
                    stylePanelViews
                }
                else -> return@observe
            }
            setVisibleViews(viewsToSet)
        }
        getTypefaceItems().observe(viewLifecycleOwner) { fonts ->
            typefaceAdapter.submitList(fonts) {
                if (fonts.isNotEmpty()) {
                    // Runs after the list is committed, so the checked font is already in the
                    // adapter when scrolling to it. indexOfFirst gives -1 when no font is checked.
                    binding.captionsTextTypefaceRecyclerView.scrollToPosition(fonts.indexOfFirst { it.checked })
                }
            }
        }
        // Collects captionsEvents while the fragment is at least started. An event asking to close
        // the captions screen goes through closeOrPop; any other event just dismisses the dialog.
        lifecycleScope.launchWhenStarted {
            captionsEvents.collect { onProcess ->
                if (onProcess.closeCaptionsScreen) {
                    closeOrPop()
                } else {
                    dialog?.dismiss()
                }
            }
        }
        // Turns drag handling on the preview list on or off. clearOnScrollListeners removes every
        // scroll listener on the list, not only scrollListener.
        getPreviewScrollerEnabled().observe(viewLifecycleOwner) { available ->
            if (available) {
                binding.captionsPreviewList.addOnScrollListener(scrollListener)
            } else {
                binding.captionsPreviewList.clearOnScrollListeners()
            }
        }

        // Copies a style pushed by the view model back into the controls.
        currentCaptionsStyle.observe(viewLifecycleOwner) {
            applyTextStyle(it)
        }
    }

    /**
     * If the view model reports the last caption checked, the dialog is dismissed and the top
     * back-stack entry popped, but only when the parent has two or more entries; with fewer,
     * neither happens. Otherwise, the dialog is simply dismissed.
     */
    private fun closeOrPop() {
        if (viewModel.isLastCaptionChecked()) {
            val fragmentManager = parentFragmentManager
            if (fragmentManager.backStackEntryCount >= 2) {
                dialog?.dismiss()
                fragmentManager.popBackStack()
            }
        } else {
            dialog?.dismiss()
        }
    }

    /**
     * Hides with INVISIBLE, not GONE, so positions in the layout hold across states. For
     * emptyStateViews, every other controlled view, captionsPreviewList included, becomes
     * invisible and the five listed views become visible.
     */
    private fun setVisibleViews(viewsToShow: Set<View>) {
        val viewsToHide = allViews.toMutableSet().apply { removeAll(viewsToShow) }
        viewsToHide.forEach { it.isInvisible = true }
        viewsToShow.forEach { it.isVisible = true }
    }

    /**
     * Sends the current control values to the view model as a preview only, without applying them
     * to every caption.
     */
    private fun updateTextPreview() {
        viewModel.previewCaptionsStyle(getCurrentTextStyle())
    }

    companion object {
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val MAX_HEIGHT = "MAX_HEIGHT"

        /**
         * The only place the two heights are set. onCreateDialog uses maxHeight as the sheet's
         * peek height, and initViews sizes the content container from peekHeight.
         */
        fun newInstance(peekHeight: Int, maxHeight: Int) = CaptionsBottomSheet().apply {
            arguments = bundleOf(
                PEEK_HEIGHT to peekHeight,
                MAX_HEIGHT to maxHeight
            )
        }
    }

    /**
     * Reuses the single smoothScroller with a new target position. Nothing happens when the list
     * has no layout manager.
     */
    private fun smoothScrollTo(view: RecyclerView, position: Int) {
        smoothScroller.targetPosition = position
        view.layoutManager?.startSmoothScroll(smoothScroller)
    }

    /**
     * Pixel height left for the caption list: peekHeight minus the top and bottom offsets,
     * truncated. With peekHeight 800 and offsets 48.0 and 32.0, the result is 720.
     */
    private fun computeContentHeight(): Int {
        return (peekHeight - resources.getDimension(ResourceDimens.captions_top_offset) -
                resources.getDimension(ResourceDimens.captions_bottom_offset)).toInt()
    }

    /**
     * Snapshot of the style controls. It combines view state (alignment, fill), view-model state
     * (typeface, text style id) and the color adapter's selection.
     */
    private fun getCurrentTextStyle(): CaptionsStyle {
        return CaptionsStyle(
            binding.captionsStyleActionView.currentTextAlignment,
            viewModel.getSelectedTypefaceName(),
            binding.captionsStyleActionView.isTextFillBackground,
            colorAdapter.selectedColor,
            viewModel.selectedTextStyle.id
        )
    }

    /**
     * A color is selected only while no text style is chosen, so a color selection and a text
     * style never coexist.
     */
    private fun selectColorIfNoTextStyle(color: Int) {
        if (viewModel.selectedTextStyle == TextStyleType.None) {
            colorAdapter.select(color)
        }
    }

    /**
     * A null style leaves the controls untouched. With no text style, the stored color is
     * selected; with a text style, the color list has no selection. Either way, the list then
     * scrolls to the adapter's selectedPosition.
     */
    private fun applyTextStyle(textStyle: CaptionsStyle?) {
        if (textStyle == null) return

        binding.captionsStyleActionView.currentTextAlignment = textStyle.alignment
        binding.captionsStyleActionView.isTextFillBackground = textStyle.isTextFillBackground

        if (textStyle.textStyleId == TextStyleType.None.id) {
            selectColorIfNoTextStyle(textStyle.selectedColorRes)
        } else {
            colorAdapter.clearSelection()
        }

        binding.captionsTextColorRecyclerView.scrollToPosition(colorAdapter.selectedPosition)
    }

    /**
     * Resizes the content to height while keeping the sheet's peek height at maxHeight. The
     * behavior update is skipped when the dialog or sheet view is missing, but applyLayoutHeights
     * still needs a live binding.
     */
    fun updateHeight(height: Int) {
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).peekHeight = maxHeight
        }
        applyLayoutHeights(binding, height)
    }

    /**
     * The background spans maxHeight and the content container spans the given peek height. The
     * progress indicator's top margin is (peekHeight - size / 2) / 2 in integer arithmetic: with
     * peekHeight 600 and size 100, it is (600 - 50) / 2 = 275.
     */
    private fun applyLayoutHeights(
        sheetBinding: CaptionsBottomSheetBinding,
        peekHeight: Int
    ) {
        with(sheetBinding) {
            background.updateLayoutParams {
                height = maxHeight
            }
            container.updateLayoutParams {
                height = peekHeight
            }
            captionProgress.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                this.topMargin = ((peekHeight - getCaptionProgressSize() / 2) / 2)
            }
        }
    }

    /**
     * Progress indicator size in pixels, truncated from the dimension value.
     */
    private fun getCaptionProgressSize(): Int {
        return resources.getDimension(ResourceDimens.captionProgressSize).toInt()
    }
}
