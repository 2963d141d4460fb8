/*
 * Shows a full-screen bottom sheet that hosts a stack of child fragments for browsing Soundstripe
 * music, and hands the chosen track to a host that implements OnMusicTrackHandler. When the view
 * is created, a license check decides whether the popular-tracks screen or an error screen goes on
 * the stack first. Each time the dialog is shown, the sheet is stretched to full height and the
 * shared SoundstripeViewModel loads featured data and starts playback progress. One-shot actions
 * from the view model open search, validate a track before TrackCutBottomSheet opens, or swap in
 * an error screen, and after each one the title and the close/back icon are refreshed. The system
 * back key and the close button both go through processBackClick, which pops one child entry or
 * dismisses at the root.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentSoundstripeBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryArgs
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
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
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SoundstripeBottomSheet : BottomSheetDialogFragment(), OnMusicTrackHandler, TrackCutBottomSheet.DismissListener {
    private var _binding: FragmentSoundstripeBottomSheetBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that window checkNotNull throws
     * IllegalStateException.
     */
    private val binding: FragmentSoundstripeBottomSheetBinding
        get() = checkNotNull(_binding)

    /**
     * Resolved in onAttach and cleared in onDetach, and also cleared after the first delivered
     * track, so this field passes on at most one result.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null

    private val soundstripeViewModel by sharedViewModel<SoundstripeViewModel>()
    /**
     * Read on first use; if the bundle lacks the parcelable, an IllegalArgumentException is thrown
     * at that point rather than at creation.
     */
    private val args by lazy(mode = LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<MusicLibraryArgs>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val lastFragmentHeader: String
        get() {
            // With an empty back stack the index is -1 and the lookup fails, so this may only be
            // read while at least one entry exists.
            val index = childFragmentManager.backStackEntryCount - 1
            return childFragmentManager.getBackStackEntryAt(index).name.orEmpty()
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the host context; if neither implements the
        // callback, the handler stays null and picked tracks are dropped after the log.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            this.context is OnMusicTrackHandler -> this.context as OnMusicTrackHandler
            else -> {
                val tag = javaClass.simpleName
                val description = if (this.context == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                }
                Log.wtf(
                    /* tag = */ tag,
                    /* msg = */ description
                )
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // System back is routed through processBackClick, so it pops child screens instead of
        // closing the whole sheet.
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                processBackClick()
            }
        }

        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            // full screen
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.run {
                val screenHeight = resources.displayMetrics.heightPixels
                val navBarHeight = getNavigationBarHeightPx()

                // For example, a 2400 px screen with a 126 px navigation bar gives a 2274 px sheet
                // height.
                val expandedHeight = screenHeight - navBarHeight

                layoutParams.height = expandedHeight
                requestLayout()

                // A peek height equal to the full height makes the sheet open fully expanded
                // rather than at a partial collapsed height.
                BottomSheetBehavior
                    .from(/* view = */ this)
                    .setPeekHeight(expandedHeight)
            }

            // Runs on every show, so the featured data is requested again each time the dialog
            // appears.
            soundstripeViewModel.getFeaturedData(true)
            soundstripeViewModel.startListeningPlaybackProgress()
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSoundstripeBottomSheetBinding.inflate(
            inflater,
            container,
            /* attachToRoot = */ false
        )

        val isSoundstripeEnable = FenriroLicenseManager
            .getLicense()
            .supportsSoundstripe

        if (isSoundstripeEnable) {
            setSoundstripePopularFragmentFragment()
        } else {
            Log.w("SoundstripeBottomSheet", "Your license does not include Soundstripe feature")

            // The error screen is also put on the back stack, so the header lookup and back
            // handling still find an entry.
            childFragmentManager.addFragment(
                ErrorMusicLibraryFragment.newInstance(
                    MusicLibraryAction.MusicLibraryError
                ),
                getString(R.string.music_library_header_music),
                R.id.fragment_container,
                true
            )
        }

        with(binding.musicLibraryCloseView) {
            setOneFirePerIntervalClickListener {
                processBackClick()
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(
            /* view = */ view,
            /* savedInstanceState = */ savedInstanceState
        )

        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // even if the fragment lives on.
        observeMusicLibraryActions()

        with(binding.tryAgain) {
            setOneFirePerIntervalClickListener {
                soundstripeViewModel.proceedTryAgain()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        // Preview playback is stopped with the view, while the player itself is only released in
        // onDismiss.
        soundstripeViewModel.stopPlayback()
    }

    override fun onDetach() {
        super.onDetach()

        trackDataHandler = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(/* dialog = */ dialog)

        soundstripeViewModel.cancelTrackJobs()
        soundstripeViewModel.releasePlayer()
        soundstripeViewModel.hideNoConnection()
    }

    /**
     * The track goes to the host once, then the reference is dropped and the sheet closes.
     */
    override fun handleMusicTrack(track: TrackData?) {
        trackDataHandler?.handleMusicTrack(track)
        trackDataHandler = null

        dismiss()
    }

    override fun onTrackCutDismiss() {
        soundstripeViewModel.setTrackProceeded()
    }

    /**
     * Runs only for tracks that pass doIfTrackValid; the cut sheet gets the track, the video
     * length from args and any raw sound data, and the preview is stopped.
     */
    private fun applyTrack(
        track: MusicLibraryTrack,
        data: SoundRawData?,
    ) = doIfTrackValid(track) {
        val cutArgs = TrackCutArgs(
            track,
            args.videoDurationMs,
            data
        )

        TrackCutBottomSheet.newInstance(cutArgs)
            .show(
                childFragmentManager,
                "TrackCutBottomSheet"
            )

        soundstripeViewModel.stopPlayback()
    }

    private fun doIfTrackValid(
        track: MusicLibraryTrack,
        onValid: (MusicLibraryTrack) -> Unit
    ) {
        // only local tracks are checked, others are always acceptable
        val trackValidationResult = if (track.trackSource == TrackSource.LOCAL) {
            soundstripeViewModel.trackDataValidator
                .validateByUri(
                    track.uri,
                    args.minTrackDurationMs
                )
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }

        // On a failed check only a toast is shown, and if getDescription returns null nothing
        // visible happens at all.
        if (trackValidationResult != TrackDataValidationResult.ACCEPTABLE) {
            val context = requireContext()
            trackValidationResult.getDescription(context)?.let {
                context.showTopToast(it)
            }
        } else {
            onValid(track)
        }
    }

    private fun observeMusicLibraryActions() {
        // Events are read through getContentIfNotHandled, so an event already consumed yields null
        // and is skipped.
        soundstripeViewModel.musicLibraryAction.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.run {
                when (this) {
                    is MusicLibraryAction.OpenSearch -> openSearchFragment()
                    is MusicLibraryAction.ApplyTrack -> applyTrack(track, soundRawData)
                    is MusicLibraryAction.MusicLibraryError -> showError(this)
                    else -> Log.w("SoundstripeBottomSheet", "unhandled bottom sheet action $this")
                }

                // The header is refreshed after every consumed action, including the logged
                // unhandled ones.
                validateDialogHeader()
            }
        }

        soundstripeViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) {
            binding.noConnectionGroup.isVisible = it
        }

        // A true cancel event behaves exactly like a back press.
        soundstripeViewModel.searchCancelEvent.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() == true) {
                processBackClick()
            }
        }
    }

    private fun getNavigationBarHeightPx(): Int {
        var result = 0
        // Looks up the platform dimension by name; if it is absent, the id is 0 and the height
        // falls back to 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun openSearchFragment() {
        soundstripeViewModel.stopPlayback()
        soundstripeViewModel.cancelTrackDownloading()
        soundstripeViewModel.clearSearchList()

        childFragmentManager.replaceFragment(
            /* fragment = */ SoundstripeSearchFragment.newInstance(),
            /* header = */ getString(R.string.music_library_header_music),
            /* containerId = */ R.id.fragment_container,
            /* addToBackStack = */ true,
        )

        // Runs the replace now, so the back-stack count and top name read by validateDialogHeader
        // right after already include the search screen.
        childFragmentManager.executePendingTransactions()
    }

    private fun processBackClick() {
        // While a track is being proceeded, back is ignored entirely, including the dismiss at the
        // root.
        if (!soundstripeViewModel.isProceedingTrack()) {
            val fragmentsCount = childFragmentManager.backStackEntryCount
            // For example, popular plus search gives 2 entries, so search is popped; with only the
            // root entry left, the sheet is dismissed.
            if (fragmentsCount > 1) {
                soundstripeViewModel.popAction()

                // Inspects the top fragment before the pop, so leaving search notifies the view
                // model.
                childFragmentManager.fragments.last()?.also { fragment ->
                    if (fragment is SoundstripeSearchFragment) {
                        soundstripeViewModel.onSearchClose()
                    }
                }

                soundstripeViewModel.stopPlayback()
                soundstripeViewModel.cancelTrackJobs()
                // The immediate pop lets validateDialogHeader read the new top entry
                // synchronously.
                childFragmentManager.popBackStackImmediate()

                validateDialogHeader()
            } else {
                dismiss()
            }
        }
    }

    private fun setSoundstripePopularFragmentFragment() {
        childFragmentManager.addFragment(
            /* fragment = */ SoundstripePopularFragment.newInstance(),
            /* header = */ resources.getString(R.string.music_library_header_music),
            /* containerId = */ R.id.fragment_container,
            /* addToBackStack = */ true,
        )
    }

    private fun showError(action: MusicLibraryAction) {
        // popBackStack is queued rather than run at once, so lastFragmentHeader still reads the
        // entry being removed, and the error screen takes over its title.
        childFragmentManager.popBackStack()
        childFragmentManager.addFragment(
            /* fragment = */ ErrorMusicLibraryFragment.newInstance(action),
            /* header = */ lastFragmentHeader,
            /* containerId = */ R.id.fragment_container,
            /* addToBackStack = */ true
        )
    }

    private fun validateDialogHeader() {
        // The close icon is shown only for the featured, favorite and recent actions; every other
        // last action gets a back arrow.
        val shouldOpenClose = when (soundstripeViewModel.lastAction) {
            is MusicLibraryAction.OpenFeatured,
            is MusicLibraryAction.OpenFavorite,
            is MusicLibraryAction.OpenRecent -> true
            else -> false
        }

        binding.musicLibraryCloseView
            .setImageResource(
                if (shouldOpenClose) {
                    R.drawable.ic_music_library_close
                } else {
                    R.drawable.ic_music_library_back
                }
            )

        val index = childFragmentManager.backStackEntryCount - 1
        // The title is the name of the top back-stack entry, so each added screen's header
        // argument becomes the visible title.
        binding.musicLibraryHeader.text = childFragmentManager.getBackStackEntryAt(index).name
    }

    companion object {
        const val TAG = "SoundstripeBottomSheet"

        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"

        fun newInstance(args: MusicLibraryArgs): SoundstripeBottomSheet {
            return SoundstripeBottomSheet().apply {
                // Stores args under BUNDLE_KEY, the same key the lazy args property reads back.
                arguments = bundleOf(
                    BUNDLE_KEY to args
                )
            }
        }
    }

    /**
     * This style is what onCreateDialog passes as theme when it builds the BottomSheetDialog.
     */
    override fun getTheme() = R.style.Theme_MusicLibraryBottomSheetTheme
}
