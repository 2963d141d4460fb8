/*
 * A bottom sheet that lets the user browse categories, tracks and a device audio library, preview
 * and download tracks, and pass a chosen track back to its host. Each state emitted by
 * AudioBrowserViewModel is drawn here: the loading status fills the list adapter, the footer
 * placeholder and the error views, the content type sets the title and search hint, and the query
 * sets the search field. Row callbacks, buttons and the search box send user actions back to the
 * view model. A selected or downloaded track is validated, given to the OnMusicTrackHandler found
 * in onAttach, and then the sheet dismisses. Views are wired in the dialog's show listener, which
 * runs after onViewCreated has created the footer adapter that initViews needs.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserBinding
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.hide
import com.fenriro.sdk.core.ui.ext.removeDecorations
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.setVisibleOrInvisibleWithAlpha
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AudioBrowserBottomSheet : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView. Reading binding before that throws NullPointerException from the !! in
     * the getter.
     */
    private var _binding: FragmentAudioBrowserBinding? = null
    private val binding: FragmentAudioBrowserBinding
        get() = _binding!!

    /**
     * Receives the chosen track. It is resolved in onAttach and cleared in onDetach. When it is
     * null, applyTrack delivers nothing but still dismisses the sheet.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null

    /**
     * Read on first use. requireArguments throws if the fragment has no arguments, and
     * requireNotNull throws with this message if the key set by newInstance is missing.
     */
    private val args: AudioBrowserArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable("EXTRA_AUDIO_BROWSER_ARGS")) { "'parcelable' data must be set!" }
    }

    internal val viewModel by viewModel<AudioBrowserViewModel>()

    /**
     * Resolved through Koin with the activity's base context as a parameter. The first access
     * needs an attached fragment, because requireActivity throws otherwise.
     */
    private val imageLoader by inject<ImageLoader>(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        parametersOf(requireActivity().baseContext)
    }

    /**
     * API 33 and above ask for READ_MEDIA_AUDIO. Older releases ask for READ_EXTERNAL_STORAGE.
     */
    private val myLibraryPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * Registered as a field initializer, which the Activity Result API requires to happen before
     * the fragment is created. A denial closes the sheet only under the LOCAL config; otherwise
     * the current screen stays.
     */
    private val requestLibraryPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isPermissionGranted ->
            if (isPermissionGranted) {
                viewModel.openLibrary()
            } else {
                if (viewModel.audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                    dismiss()
                }
            }
        }

    /**
     * Routes row actions to the view model. Selection and the playback toggle pass through
     * doIfTrackValid first, while download, cancel, category and seek actions go straight through.
     */
    private val trackAdapterCallback = object : AudioBrowserAdapter.ActionCallback {
        override fun onTrackSelected(data: BrowserTrackData.Track) {
            applyTrack(data.durationTrackData)
        }

        override fun onStartDownloading(data: BrowserTrackData.Track) {
            viewModel.downloadTrack(data)
        }

        override fun onCancelDownloading(data: BrowserTrackData.Track) {
            viewModel.cancelDownloadingTrack(data)
        }

        override fun onOpenCategory(data: BrowserTrackData.Category) {
            viewModel.openCategory(data)
        }

        override fun onTogglePlayback(data: BrowserTrackData.Track) {
            doIfTrackValid(data.durationTrackData) {
                viewModel.togglePlayback(data)
            }
        }

        // A seek drag pauses the selected track at its start, sends positions while the finger
        // moves, and resumes playback when it ends.
        override fun onStartCurrentTrackPositionChange() {
            viewModel.pauseSelectedTrack()
        }

        override fun onCurrentTrackPositionChanged(position: Long) {
            viewModel.setSelectedTrackPosition(position)
        }

        override fun onStopCurrentTrackPositionChange() {
            viewModel.resumeSelectedTrack()
        }
    }

    /**
     * Built on first access, which pulls in args, imageLoader and the view model. initViews and
     * the observers are the first readers.
     */
    internal val trackDataAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserAdapter(
            imageLoader,
            trackAdapterCallback,
            viewModel.durationFormatter,
            viewModel.trackDataValidator,
            args.minTrackDurationMs,
        )
    }

    /**
     * Assigned in onViewCreated. initViews and setLoadingStatus read it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var trackFooterAdapter: ReposLoadStateAdapter

    /**
     * Every text change starts a search. initViews registers it with 0L as the first argument.
     */
    private val searchQueryTextListener = fun(text: String) {
        viewModel.performSearch(text)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the handler takes priority over the host context. When
        // neither implements it, a message is logged and the handler stays null.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> {
                parentFragment as OnMusicTrackHandler
            }

            // A null context also reaches this branch, because null is not an instance of any
            // type. The inner check tells that case apart from a host that lacks the interface.
            getContext() !is OnMusicTrackHandler -> {
                if (getContext() == null) {
                    Log.wtf(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    val className = OnMusicTrackHandler::class.java.simpleName
                    Log.wtf(this::class.java.simpleName, "Can not get $className callback")
                }
                null
            }

            else -> {
                getContext() as OnMusicTrackHandler
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // Back presses go to handleBackPressed instead of the default cancel. The close button
        // uses the same path through dialog?.onBackPressed, so the view model decides whether to
        // step back or close.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                viewModel.handleBackPressed()
            }
        }.apply {
            // The show listener fires once the dialog is shown, which is after onViewCreated. By
            // then the binding and trackFooterAdapter exist for initViews.
            setOnShowListener {
                // Fix the sheet height to a share of the screen height
                val bottomSheet = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheet?.also {
                    // For example, a 2000 px tall display times 0.7 gives 1400 px. Setting both
                    // the height and peekHeight to this value makes the sheet open at the full
                    // fixed height rather than partly collapsed.
                    val nominalSheetHeight =
                        (it.resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                    it.layoutParams.height = nominalSheetHeight
                    it.requestLayout()
                    BottomSheetBehavior.from(it).peekHeight = nominalSheetHeight
                }
                initViews()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentAudioBrowserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The footer's action asks the view model for the next page of tracks.
        this.trackFooterAdapter = ReposLoadStateAdapter {
            viewModel.loadMoreTracks()
        }

        observeData()
    }

    override fun onDetach() {
        super.onDetach()
        trackDataHandler = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The view model is notified before super handles the dismissal.
        viewModel.onClose()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        // Playback stops whenever the fragment pauses. onResume restarts the selected track.
        viewModel.stopPlayback()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumeSelectedTrack()
    }

    internal fun applyDivider(data: BrowserTrackData?) {
        // Existing decorations are removed first, so repeated calls do not stack dividers.
        binding.audioBrowserTrackList.removeDecorations()
        // The divider depends on the type of the first item. A category that has sub-categories
        // uses one theme attribute and one without uses another, tracks use their own, and a null
        // item gets the built-in drawable.
        val dividerId = when (data) {
            is BrowserTrackData.Category -> {
                val resAttrId = if (data.trackCategory.hasSubCategories) {
                    R.attr.audioBrowserCategoryItemDividerDrawable
                } else {
                    R.attr.audioBrowserSubCategoryItemDividerDrawable
                }
                requireContext().getResIdFromAttr(resAttrId)
            }
            is BrowserTrackData.Track -> {
                requireContext().getResIdFromAttr(R.attr.audioBrowserTrackItemDividerDrawable)
            }
            else -> {
                R.drawable.bg_track_item_divider
            }
        }
        // An attribute missing from the theme resolves to ID_NULL, and the list is then left
        // without a divider.
        if (dividerId != Resources.ID_NULL) {
            ResourcesCompat.getDrawable(
                requireContext().resources,
                dividerId,
                requireContext().theme
            )?.let {
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                    setDrawable(it)
                    binding.audioBrowserTrackList.addItemDecoration(this)
                }
            }
        }
    }

    /**
     * The track is converted and delivered only if it passes validation. The sheet dismisses even
     * when no handler is set.
     */
    private fun applyTrack(data: DurationTrackData) {
        doIfTrackValid(data) {
            trackDataHandler?.handleMusicTrack(data.toTrackData())
            dismiss()
        }
    }

    private fun checkLibraryPermissions() {
        // Three paths: if the permission is already granted the library opens at once; if a
        // rationale is due, an explanation dialog is shown and its confirm button launches the
        // request; otherwise the system request is launched directly.
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                myLibraryPermission
            ) == PackageManager.PERMISSION_GRANTED -> {
                viewModel.openLibrary()
            }
            requireActivity().shouldShowRequestPermissionRationale(myLibraryPermission) -> {
                showPermissionDescriptionDialog()
            }
            else -> {
                requestLibraryPermissionsLauncher.launch(myLibraryPermission)
            }
        }
    }

    private fun doIfTrackValid(track: DurationTrackData, action: (DurationTrackData) -> Unit) {
        // Only LOCAL-source tracks are checked, by URI and against args.minTrackDurationMs. Tracks
        // from other sources count as ACCEPTABLE.
        val validationResult =
            if (track.source == TrackSource.LOCAL) {
                viewModel.trackDataValidator.validateByUri(track.uri, args.minTrackDurationMs)
            } else {
                TrackDataValidationResult.ACCEPTABLE
            }

        // On rejection the action is skipped. A toast appears only if the result has a description
        // for this context.
        if (validationResult != TrackDataValidationResult.ACCEPTABLE) {
            val context = requireContext()
            validationResult.getDescription(context)?.let { message ->
                context.showTopToast(message)
            }
        } else {
            action.invoke(track)
        }
    }

    /**
     * Tracks are matched by id, so a rebuilt Track whose playing state changed still matches.
     * Other items are matched by equality. A null or missing item gives 0, so the list scrolls to
     * the top.
     */
    internal fun findItemIndex(itemList: List<BrowserTrackData>, item: BrowserTrackData?): Int {
        return itemList.withIndex().find { (_, listItem) ->
            if (listItem is BrowserTrackData.Track && item is BrowserTrackData.Track) {
                listItem.durationTrackData.id == item.durationTrackData.id
            } else {
                listItem == item
            }
        }?.index ?: 0
    }

    private fun initViews() {
        // Nothing is wired when the fragment has no context at the time the dialog shows.
        context?.let {
            binding.audioBrowserTrackList.layoutManager = LinearLayoutManager(it)
            binding.audioBrowserTrackList.adapter = ConcatAdapter(trackDataAdapter, trackFooterAdapter)
            // The track adapter comes first in the ConcatAdapter, so its indices match the list's
            // adapter positions, which the progress observer relies on.
            binding.audioBrowserTrackSearch.setTextListener(0L, searchQueryTextListener)

            binding.audioBrowserCloseView.setOneFirePerIntervalClickListener {
                dialog?.onBackPressed()
            }

            binding.audioBrowserLibraryView.setOneFirePerIntervalClickListener {
                viewModel.askLibraryPermissions()
            }
            (binding.audioBrowserTrackList.itemAnimator as? SimpleItemAnimator)?.apply {
                addDuration = 0
                removeDuration = 0
                changeDuration = 0
            }

            binding.audioBrowserCameraTrackResetBtn.setOneFirePerIntervalClickListener {
                viewModel.resetActiveAudioTrack()
            }

            binding.audioBrowserConnectionErrorBtn.setOneFirePerIntervalClickListener {
                viewModel.retryLastOperation()
            }
        }
    }

    private fun observeData() {
        viewModel.connectionLiveData.observe(viewLifecycleOwner) { connectivityState ->
            viewModel.handleInternetConnection(connectivityState)
        }
        viewModel.currentStateData.observe(viewLifecycleOwner) { browserState ->
            if (browserState == null) {
                dismiss()
                return@observe
            }
            val contentData = browserState.contentData
            // The close view is activated only at the root category list, where no category is
            // open.
            binding.audioBrowserCloseView.isActivated =
                (contentData is ContentData.Categories && contentData.category == null)

            setLoadingStatus(
                browserState.loadingStatus,
                browserState.contentData,
                browserState.lastChosenItem,
            )
            setContentData(browserState.contentData)
            setSearchQuery(browserState.searchQuery)

            // A finished download goes through applyTrack, so a valid downloaded track is
            // delivered and the sheet closes.
            browserState.downloadedTrack?.let {
                applyTrack(it)
            }
        }
        viewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { position ->
            trackDataAdapter.currentList.indexOfFirst { it is BrowserTrackData.Track && it.isPlaying }.also { index ->
                val itemView =
                    binding.audioBrowserTrackList.findViewHolderForAdapterPosition(index) as? AudioBrowserAdapter.TrackViewHolder

                itemView?.updatePlayingProgress(position)
            }
        }
        viewModel.askLibraryPermissions.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { value ->
                if (value) {
                    checkLibraryPermissions()
                }
            }
        }
        // Observed only when the args ask for it. Otherwise the container keeps the visibility set
        // in the layout.
        if (args.observeActiveAudioTrack) {
            viewModel.activeAudioTrack.observe(viewLifecycleOwner) { activeAudioTrack ->
                binding.audioBrowserCameraTrackName.text = activeAudioTrack?.title
                binding.audioBrowserCameraTrackContainer.isVisible = activeAudioTrack != null
            }
        }
        viewModel.connectionToastEvent.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { value ->
                if (value) {
                    context?.let {
                        it.showTopToast(R.string.audio_browser_connection_error_toast)
                    }
                }
            }
        }
    }

    private fun setContentData(data: ContentData) {
        // Example: Categories with a null category show the generic categories title and hint. An
        // opened category that has a parent shows its own title and the sub-categories hint. The
        // library button is hidden only while the library itself is shown.
        val (title, hint) = when (data) {
            is ContentData.Library -> {
                visibilityLibraryView(visible = false)
                getString(R.string.audio_browser_title_library) to R.string.audio_browser_hint_search_tracks
            }
            is ContentData.Tracks -> {
                visibilityLibraryView(visible = true)
                val titleText = data.category?.title
                    ?: getString(R.string.audio_browser_title_empty_category)
                titleText to R.string.audio_browser_hint_search_tracks
            }
            is ContentData.Categories -> {
                visibilityLibraryView(visible = true)
                val titleText = data.category?.title
                    ?: getString(R.string.audio_browser_title_category)

                val hintText =
                    if (data.category != null && data.category.hasParent) {
                        R.string.audio_browser_hint_search_sub_categories
                    } else {
                        R.string.audio_browser_hint_search_categories
                    }
                titleText to hintText
            }
        }
        binding.audioBrowserTitleView.text = title
        binding.audioBrowserTrackSearch.setHint(getString(hint))
    }

    private fun setLoadingStatus(
        status: LoadingStatus,
        data: ContentData,
        lastChosenItem: BrowserTrackData?,
    ) {
        // For progress and success, the view changes run in submitList's commit callback, after
        // the new list is applied, and only through whenStateAtLeast with CREATED.
        when (status) {
            is LoadingStatus.InProgress -> {
                trackDataAdapter.submitList(emptyList()) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        // A retry keeps the connection error view and swaps its button for a
                        // progress bar. A fresh load hides both error views, shows the loading
                        // footer and clears the dividers.
                        if (status.isRetry) {
                            binding.audioBrowserConnectionErrorProgressBar.isVisible = true
                            binding.audioBrowserConnectionErrorBtn.isVisible = false
                        } else {
                            binding.errorView.setVisibleOrGoneWithAlpha(false)
                            binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                            trackFooterAdapter.placeholderState = PlaceholderState.Loading
                            binding.audioBrowserTrackSearch.isVisible = true
                            binding.audioBrowserTrackSearch.isActivated = false
                            binding.audioBrowserTrackList.removeDecorations()
                        }
                    }
                }
            }
            is LoadingStatus.SuccessLoadMore -> {
                trackDataAdapter.submitList(status.trackList) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        binding.errorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                        trackFooterAdapter.placeholderState = PlaceholderState.Loading
                        binding.audioBrowserTrackSearch.isVisible = true
                        binding.audioBrowserTrackSearch.isActivated = false
                    }
                }
            }
            is LoadingStatus.Success -> {
                // The LoadMore footer appears only when the list starts with a track and the
                // library is not shown. A remote track page gets LoadMore, while category lists
                // and the library get Idle.
                val placeholderState =
                    if (status.trackList.firstOrNull() is BrowserTrackData.Track
                        && data !is ContentData.Library
                    ) {
                        PlaceholderState.LoadMore
                    } else {
                        PlaceholderState.Idle
                    }
                trackFooterAdapter.placeholderState = placeholderState

                // The current list is captured before submitting. The scroll then runs only when
                // the content really changed: it puts lastChosenItem's row at the top, or scrolls
                // to the top when that item is not found.
                val previousListData = trackDataAdapter.currentList
                trackDataAdapter.submitList(status.trackList) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        binding.errorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserTrackSearch.isVisible = true
                        binding.audioBrowserTrackSearch.isActivated = true
                        applyDivider(status.trackList.firstOrNull())
                        if (status.trackList != previousListData) {
                            val newPosition =
                                findItemIndex(trackDataAdapter.currentList, lastChosenItem)
                            (binding.audioBrowserTrackList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                                newPosition,
                                0
                            )
                        }
                    }
                }
            }
            is LoadingStatus.Error -> {
                // Errors clear the list and show the error view at once, without waiting for a
                // commit callback.
                trackDataAdapter.submitList(emptyList())
                trackFooterAdapter.placeholderState = PlaceholderState.Idle
                showError(status.error)
            }
        }
    }

    private fun setSearchQuery(searchQuery: String?) {
        // The text is written only when it differs, so an echoed query leaves the field untouched
        // while the user types. A null query is written as an empty string.
        if (searchQuery != binding.audioBrowserTrackSearch.text) {
            binding.audioBrowserTrackSearch.text = searchQuery.orEmpty()
        }
    }

    private fun shouldHideSearch(e: TrackLoadingException) =
        e !is TrackLoadingException.TracksNotFound && e !is TrackLoadingException.CategoriesNotFound

    private fun showError(e: TrackLoadingException) {
        // A connection error uses its own view with a retry button and hides search. Other errors
        // show the generic view with the exception's message and top icon, and leave search as it
        // is.
        if (e is TrackLoadingException.ConnectionError) {
            binding.errorView.isVisible = false
            binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(true)
            binding.audioBrowserConnectionErrorBtn.isVisible = true
            binding.audioBrowserConnectionErrorProgressBar.isVisible = false
            binding.audioBrowserTrackSearch.isVisible = false
        } else {
            binding.audioBrowserConnectionErrorView.isVisible = false
            binding.errorView.setVisibleOrGoneWithAlpha(true)
            binding.errorView.setText(e.messageResId)
            binding.errorView.setCompoundDrawablesWithIntrinsicBounds(0, e.iconResId, 0, 0)
        }
    }

    private fun showPermissionDescriptionDialog() {
        // The confirm action launches the permission request. The other action closes through the
        // back path only under the LOCAL config.
        childFragmentManager.showInfoAlertDialog(
            getString(R.string.permission_library_description_message),
            getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
            false,
            {
                requestLibraryPermissionsLauncher.launch(myLibraryPermission)
            },
            {
                if (viewModel.audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                    dialog?.onBackPressed()
                }
            },
        )
    }

    private fun visibilityLibraryView(
        visible: Boolean,
    ) {
        // The REMOTE config always hides the library button whatever value is passed. Otherwise it
        // fades between visible and invisible, which keeps its layout space.
        if (viewModel.audioBrowserConfig == AudioBrowserConfig.REMOTE) {
            binding.audioBrowserLibraryView.hide()
        } else {
            binding.audioBrowserLibraryView.setVisibleOrInvisibleWithAlpha(visible)
        }
    }

    companion object {
        const val TAG = "AudioBrowserBottomSheet"
        /**
         * The share of the screen height that onCreateDialog gives the sheet.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.7

        /**
         * Stores the args under the same key that the args property reads.
         */
        fun newInstance(args: AudioBrowserArgs) = AudioBrowserBottomSheet().apply {
            arguments = bundleOf(
                "EXTRA_AUDIO_BROWSER_ARGS" to args
            )
        }
    }
}
