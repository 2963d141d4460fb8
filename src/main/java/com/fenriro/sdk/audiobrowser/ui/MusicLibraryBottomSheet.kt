/*
 * Hosts a full-height music library bottom sheet. It checks the license first, then stacks child
 * fragments (main, content lists, search, error) in one container and shows the name of the top
 * back-stack entry as the header. Navigation is driven by one-shot MusicLibraryAction events from
 * a shared MusicLibraryViewModel. processBackClick pops the view model's action stack and the
 * child back stack together, so the two must stay in step. A chosen track is validated and then
 * either opened in TrackCutBottomSheet or, for recommended-sound flows, passed straight to the
 * handler resolved in onAttach. Dismissal releases the player and clears the view model's jobs,
 * search list and no-connection state.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ContentMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryMainFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibrarySearchFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements OnMusicTrackHandler itself, so handleMusicTrack both forwards a result and closes the
 * sheet. onTrackCutDismiss reacts to the cut sheet closing.
 */
class MusicLibraryBottomSheet : BottomSheetDialogFragment(), OnMusicTrackHandler,
    TrackCutBottomSheet.DismissListener {
    companion object {
        const val TAG = "MusicLibraryBottomSheet"
        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"
        /**
         * The first child fragment is added with addToBackStack, so a back stack of exactly one
         * entry means the root screen, and back then closes the sheet.
         */
        private const val ONE_FRAGMENT = 1
        fun newInstance(args: MusicLibraryArgs) = MusicLibraryBottomSheet().apply {
            arguments = bundleOf(BUNDLE_KEY to args)
        }
    }

    /**
     * Resolved in onAttach and set to null after the first delivered track, so handleMusicTrack
     * forwards a result at most once.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null

    private val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    private var _binding: FragmentMusicLibraryBottomSheetBinding? = null
    /**
     * Set by showError and cleared when back pops the error screen. While it is true, the error
     * snackbar is suppressed because the error screen is already visible.
     */
    private var isErrorShown = false
    private val binding get() = _binding!!

    /**
     * Throws if the arguments lack the parcelable, so instances must come from newInstance.
     */
    private val args: MusicLibraryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    override fun getTheme() = R.style.Theme_MusicLibraryBottomSheetTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * Routes system back through the same child-stack logic as the close button instead of
             * dismissing straight away.
             */
            override fun onBackPressed() {
                processBackClick()
            }
        }.also { dialog ->
            dialog.setOnShowListener {
                // Sizes the sheet to the screen height minus the navigation bar and sets
                // peekHeight to the same value, so it opens fully expanded. For example, a 2400 px
                // display with a 126 px bar gives a 2274 px sheet.
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheetWindow ->
                    val expandHeight = sheetWindow.resources.displayMetrics.heightPixels - navigationBarHeightPx
                    sheetWindow.layoutParams.height = expandHeight
                    sheetWindow.requestLayout()
                    val behavior = BottomSheetBehavior.from(sheetWindow)
                    behavior.peekHeight = expandHeight
                }
                // Runs on every show of the dialog, not only when it is created.
                musicLibraryViewModel.startListeningPlaybackProgress()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMusicLibraryBottomSheetBinding.inflate(inflater, container, false)

        if (FenriroLicenseManager.getLicense().supportsMusicLibrary) {
            setMusicLibraryMainFragment()
        } else {
            Log.w(TAG, "Your license does not include MusicLibrary feature")
            // An unlicensed user gets only the error screen as root, so back or close dismisses
            // the sheet.
            childFragmentManager.addFragment(
                fragment = ErrorMusicLibraryFragment.newInstance(MusicLibraryAction.MusicLibraryError),
                tag = resources.getString(R.string.music_library_header_music),
                containerId = R.id.fragment_container,
                addToBackStack = true
            )
        }

        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener {
            processBackClick()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeMusicLibraryActions()
        binding.tryAgain.setOneFirePerIntervalClickListener {
            musicLibraryViewModel.proceedTryAgain()
        }
        musicLibraryViewModel.errorSnackbarData.observe(
            viewLifecycleOwner
        ) { isNeedToShow ->
            if (isNeedToShow.contentIfNotHandled == true && !isErrorShown) {
                dialog?.window?.decorView?.apply {
                    showSnackbar(
                        binding.snackbarAnchor,
                        getString(R.string.music_library_content_unavailable)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Playback is tied to the view, so it stops whenever the view is destroyed, even if the
        // dialog survives.
        musicLibraryViewModel.stopPlayback()
    }

    override fun onDetach() {
        super.onDetach()
        trackDataHandler = null
    }

    /**
     * Clears the player, search results, running jobs and the no-connection flag before notifying
     * the host, so the shared view model starts clean next time.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        musicLibraryViewModel.releasePlayer()
        musicLibraryViewModel.clearSearchList()
        musicLibraryViewModel.cancelMusicLibraryJobs()
        musicLibraryViewModel.hideNoConnection()
        onMusicLibraryDismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks for the handler on the parent fragment first, then on the host context.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            this.context is OnMusicTrackHandler -> this.context as OnMusicTrackHandler
            else -> {
                val errorTag = this::class.java.simpleName
                val errorMessage = if (this.context == null) "Fragment not attached to host"
                else "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                // With no handler, track results are dropped without a crash.
                Log.wtf(errorTag, errorMessage)
                null
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                val showImeKeyboard = insets.isVisible(WindowInsetsCompat.Type.ime())

                // Pads the root by the keyboard height above the navigation bar, which the sheet
                // height already excludes. For example, an IME bottom inset of 900 and a bar of
                // 126 gives 774 px of padding.
                val bottomInsets = if (showImeKeyboard) {
                    // keyboardHeight = bottom inset - navigation bar height
                    insets.getInsets(WindowInsetsCompat.Type.ime()).bottom -
                            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                } else {
                    0
                }

                binding.root.setPadding(0, 0, 0, bottomInsets)
                // Returns the insets unconsumed so other listeners still receive them.
                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the listener on stop so the activity's decor view no longer touches this
        // binding.
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        }
    }

    /**
     * Method starts TrackCutBottomSheet for get start/end track timing.
     * If track was selected from Recommended Sounds, method will not start the Track cut.
     */
    private fun applyTrack(track: MusicLibraryTrack, providerData: SoundRawData?) {
        doIfTrackValid(track) {
            if (!args.fromRecommendedSound) {
                TrackCutBottomSheet.newInstance(
                    TrackCutArgs(
                        track, args.videoDurationMs, providerData
                    )
                ).show(childFragmentManager, "TrackCutBottomSheet")
                musicLibraryViewModel.stopPlayback()
            } else {
                // The recommended-sound path skips cutting and uses the whole track from its start
                // through durationMs.
                val trackData = track.toTrackData().copy(
                    toMs = track.durationMs
                )
                handleMusicTrack(trackData)
            }
        }
    }

    private fun doIfTrackValid(
        track: MusicLibraryTrack,
        onValid: (MusicLibraryTrack) -> Unit
    ) {
        // Only local tracks are checked, by URI against minTrackDurationMs. Tracks from other
        // sources are accepted as they are.
        val validationResult = if (track.trackSource == TrackSource.LOCAL) {
            musicLibraryViewModel.trackDataValidator.validateByUri(track.uri, args.minTrackDurationMs)
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }
        if (validationResult != TrackDataValidationResult.ACCEPTABLE) {
            requireContext().let { ctx ->
                validationResult.getDescription(ctx)?.let { ctx.showTopToast(it) }
            }
        } else {
            onValid(track)
        }
    }

    override fun handleMusicTrack(
        data: TrackData?
    ) {
        // A null result skips the handler, but the sheet is dismissed in every case.
        if (data != null) {
            trackDataHandler?.handleMusicTrack(data)
            // Clearing the handler here stops onMusicLibraryDismiss from sending a second, null
            // result during the dismiss that follows.
            trackDataHandler = null
        }
        dismiss()
    }

    override fun onTrackCutDismiss() {
        musicLibraryViewModel.setTrackProceeded()
    }

    private fun observeMusicLibraryActions() {
        musicLibraryViewModel.musicLibraryAction.observe(viewLifecycleOwner) { eventAction ->
            eventAction?.contentIfNotHandled?.let { action ->
                when (action) {
                    is MusicLibraryAction.OpenAllCategories ->
                        openFragment(action, resources.getString(R.string.music_library_collections))
                    is MusicLibraryAction.OpenAllGenres ->
                        openFragment(action, resources.getString(R.string.music_library_genres))
                    is MusicLibraryAction.OpenTracks -> openFragment(action, action.category.title)
                    is MusicLibraryAction.OpenAllPopular ->
                        openFragment(action, resources.getString(R.string.music_library_all_tracks))
                    is MusicLibraryAction.OpenSearch -> openSearchFragment()
                    is MusicLibraryAction.ApplyTrack -> applyTrack(action.track, action.soundRawData)
                    is MusicLibraryAction.MusicLibraryError -> showError(action)
                    else -> Log.w(TAG, "unhandled bottom sheet action $action")
                }
                // Runs after every consumed action, including unhandled ones, so the icon and
                // title follow the latest action and back-stack top.
                validateMusicLibraryHeader()
            }
        }

        musicLibraryViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) { isNeed ->
            binding.noConnectionGroup.isVisible = isNeed
        }

        musicLibraryViewModel.searchCancelEvent.observe(viewLifecycleOwner) {
            // A cancelled search is handled exactly like a back press.
            if (it.contentIfNotHandled == true) {
                processBackClick()
            }
        }
    }

    private fun onMusicLibraryDismiss() {
        // Only the recommended-sound flow reports a null result on dismiss, and only if no track
        // was delivered first.
        if (args.fromRecommendedSound) {
            trackDataHandler?.handleMusicTrack(null)
        }
    }

    private fun openFragment(action: MusicLibraryAction, actionName: String?) {
        // Stops the preview and any download before switching screens, so audio from the old list
        // does not continue.
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        childFragmentManager.replaceFragment(
            fragment = ContentMusicLibraryFragment.newInstance(action),
            tag = actionName.orEmpty(),
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
        // Commits the transaction at once so validateMusicLibraryHeader, called right after, reads
        // the new back-stack top.
        childFragmentManager.executePendingTransactions()
    }

    private fun openSearchFragment() {
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        // Clears earlier results so the search screen opens empty.
        musicLibraryViewModel.clearSearchList()
        childFragmentManager.replaceFragment(
            fragment = MusicLibrarySearchFragment.newInstance(),
            tag = getString(R.string.music_library_header_music),
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
        childFragmentManager.executePendingTransactions()
    }

    private fun processBackClick() {
        if (childFragmentManager.backStackEntryCount > ONE_FRAGMENT) {
            // When the error screen is on top, it is popped synchronously along with its action,
            // and the error flag is reset so later snackbars show again.
            if (musicLibraryViewModel.musicLibraryAction.value?.peekContent()
                is MusicLibraryAction.MusicLibraryError
            ) {
                isErrorShown = false
                musicLibraryViewModel.popAction()
                childFragmentManager.popBackStackImmediate()
                validateMusicLibraryHeader()
                return
            }
            // OpenFeatured marks the root, so back from it falls through and closes the sheet. Any
            // other action pops one screen, stopping its audio and downloads first.
            if (musicLibraryViewModel.getLastAction() !is MusicLibraryAction.OpenFeatured) {
                musicLibraryViewModel.stopPlayback()
                musicLibraryViewModel.cancelTrackDownloading()
                musicLibraryViewModel.hideNoConnection()
                musicLibraryViewModel.popAction()
                childFragmentManager.popBackStack()
                childFragmentManager.executePendingTransactions()
                validateMusicLibraryHeader()
                return
            }
        }
        // Reached at the root, or when the last action is OpenFeatured. It closes the sheet
        // without a result.
        handleMusicTrack(null)
    }

    private fun setMusicLibraryMainFragment() {
        childFragmentManager.addFragment(
            fragment = MusicLibraryMainFragment.newInstance(),
            tag = resources.getString(R.string.music_library_header_music),
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
    }

    private fun showError(action: MusicLibraryAction) {
        isErrorShown = true
        // popBackStack is asynchronous, so lastFragmentHeader still reads the entry being
        // replaced, and the error screen keeps that screen's title.
        childFragmentManager.popBackStack()
        childFragmentManager.addFragment(
            fragment = ErrorMusicLibraryFragment.newInstance(action),
            tag = lastFragmentHeader,
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
    }

    private val lastFragmentHeader: String
        get() = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).name ?: ""

    private fun validateMusicLibraryHeader() {
        // Root-level actions (featured, favorite, recent) show a close icon. Deeper screens show a
        // back arrow.
        binding.musicLibraryCloseView.setImageResource(
            when (musicLibraryViewModel.getLastAction()) {
                is MusicLibraryAction.OpenFeatured,
                is MusicLibraryAction.OpenFavorite,
                is MusicLibraryAction.OpenRecent
                -> R.drawable.ic_music_library_close
                else -> R.drawable.ic_music_library_back
            }
        )
        val entry = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
        binding.musicLibraryHeader.text = entry.name
    }

    private val navigationBarHeightPx: Int
        get() {
            // Reads the platform dimension for the navigation bar height, falling back to 0 when
            // the resource is absent so the sheet uses the full display height.
            val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
        }
}
