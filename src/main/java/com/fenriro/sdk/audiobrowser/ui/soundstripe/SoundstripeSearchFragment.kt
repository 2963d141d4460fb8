/*
 * Runs a track search screen whose typed text is passed to a view model shared with the activity,
 * and whose results LiveData fills a TracksAdapter list. Each query change stops playback and any
 * download, then asks for the first page, and "load more" asks again with the stored query.
 * Observers keep the list, the load-more button, the no-matches view, the spinner and the playing
 * row's progress in step with the view model. Between onStart and onStop, a window insets listener
 * pads the root above the keyboard. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData.Track
import com.fenriro.sdk.audiobrowser.databinding.FragmentSoundstripeSearchBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter.TrackCallback
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter.TrackViewHolder
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class SoundstripeSearchFragment : Fragment() {

    internal companion object {
        /**
         * Delay value handed to the search view's text listener together with
         * searchQueryTextListener.
         */
        private const val SEARCH_DELAY = 300L

        @JvmStatic
        fun newInstance(): SoundstripeSearchFragment {
            return SoundstripeSearchFragment()
        }
    }

    private var _binding: FragmentSoundstripeSearchBinding? = null
    /**
     * Resolved lazily with the activity's base context, so first use must come after attach; here
     * that happens in setupSearchView from onViewCreated.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }
    /**
     * Scoped to the activity, so other fragments of the same activity see the same view model
     * state.
     */
    private val soundstripeViewModel: SoundstripeViewModel by sharedViewModel()
    private var searchHasFocus = false
    /**
     * Throws outside the view lifecycle, once onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    /**
     * Last query from the text listener; onLoadMore reuses it so later pages continue that search
     * rather than reading the field's current text.
     */
    private var searchQuery: String = ""

    private fun restoreKeyboardState() {
        binding.apply {
            // Called from onResume; the keyboard and cancel button appear only if the view
            // actually took focus.
            val searchHasFocusWasSuccessful = searchView.requestFocus()

            if (searchHasFocusWasSuccessful) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchView.editText, 0)
                searchView.setCancelButtonVisibility(true)
            }
        }
    }

    /**
     * Routes row actions to the view model; cancel stops the current download whatever track it
     * names, and bookmark does nothing because the adapter is built with supportsFavorite false.
     */
    private val trackAdapterCallback = object : TrackCallback {
        override fun onTrackSelected(data: Track) {
            soundstripeViewModel.onTrackSelected(data)
        }

        override fun onTrackCanceled(data: Track) {
            soundstripeViewModel.cancelTrackDownloading()
        }

        override fun onTogglePlayback(data: Track) {
            soundstripeViewModel.togglePlayback(data)
        }

        override fun onBookmarkTap(data: Track) = Unit
    }

    private fun setupSearchView() {
        binding.apply {
            searchView.setTextListener(SEARCH_DELAY, searchQueryTextListener)

            // Fires on every edit, ahead of the delayed query listener, so search progress and
            // hiding of no-matches happen immediately.
            searchView.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    soundstripeViewModel.setSearchProgress(s.toString())
                    noMatchesView.isVisible = false
                }
            })
            // Clears the keyboard padding set by the insets listener, then stops playback and
            // downloads before cancelling the search.
            searchView.setCancelButtonClickListener {
                binding.root.apply {
                    setPadding(0, 0, 0, 0)
                }

                soundstripeViewModel.run {
                    stopPlayback()
                    cancelTrackDownloading()
                    onCancelSearch()
                }
            }
            searchView.setDeleteButtonClickListener {
                soundstripeViewModel.cancelTrackDownloading()
            }
            // A new adapter is built on each view creation and bound to this view's observers.
            val tracksAdapter = TracksAdapter(
                imageLoader = imageLoader,
                trackCallback = trackAdapterCallback,
                durationFormatter = soundstripeViewModel.durationFormatter,
                useGridLayoutManager = false,
                showLoadMoreButton = true,
                supportsFavorite = false,
                onLoadMore = { soundstripeViewModel.searchTracks(searchQuery) },
                onListUpdated = { soundstripeViewModel.setupLoadMoreButton() })

            searchRecycler.adapter = tracksAdapter
            searchRecycler.layoutManager =  NoPredictiveAnimationsLinearLayoutManager(context)
            observeSearchTracks(tracksAdapter)
        }
    }

    /**
     * Each new query stops playback and downloading first, stores the text for paging, then
     * requests page one.
     */
    private val searchQueryTextListener: (String) -> Unit = { searchString ->
        soundstripeViewModel.stopPlayback()
        soundstripeViewModel.cancelTrackDownloading()

        searchQuery = searchString
        soundstripeViewModel.searchTracks(searchString, isLoadFirstPage = true)
    }

    private fun observeSearchTracks(tracksAdapter: TracksAdapter) {
        soundstripeViewModel.tracksData.observe(viewLifecycleOwner) { tracks ->
            tracksAdapter.showLoadMoreButton(soundstripeViewModel.hasNextPage())
            tracksAdapter.submitList(tracks)
            binding.apply {
                val isNoMatchesVisible = tracks.isEmpty() && searchView.text.isNotEmpty() &&
                        soundstripeViewModel.musicLibraryProgressState.value == MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
                noMatchesView.isVisible = isNoMatchesVisible
            }
        }

        soundstripeViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val playingTrackIndex = tracksAdapter.currentList.indexOfFirst { track ->
                track.isPlaying == true
            }
            val trackViewHolder = binding.searchRecycler.findViewHolderForAdapterPosition(playingTrackIndex)

            if (playingTrackIndex != -1 && trackViewHolder != null && trackViewHolder is TrackViewHolder) {
                trackViewHolder.updatePlayingProgress(position)
            }
        }

        // Lets the adapter render its placeholder state, such as loading, from the same progress
        // value.
        soundstripeViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { progressState ->
            tracksAdapter.placeholderState = progressState
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSoundstripeSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on fragment destruction, not view destruction, so the search session survives a
        // view being recreated.
        soundstripeViewModel.onSearchClose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment holds no views after they are destroyed.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        restoreKeyboardState()
    }

    override fun onStart() {
        super.onStart()
        soundstripeViewModel.onStart()

        activity?.window?.decorView?.also { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
                val keypadHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val systemgestureHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                if (windowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
                    binding.root.setPadding(0, 0, 0, keypadHeight - systemgestureHeight)
                } else {
                    // reset padding if keypad is hidden
                    binding.root.setPadding(0, 0, 0, 0)
                }
                // Insets are returned unconsumed, so other views still receive them.
                windowInsets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        searchHasFocus = binding.searchView.hasFocus()
        // Removes the listener so inset changes after stop no longer touch this fragment's
        // binding.
        activity?.window?.decorView?.also { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
        }
        soundstripeViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()

        soundstripeViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            binding.apply {
                // The spinner shows only while the first data is loading; later pages leave it
                // hidden.
                searchProgress.isVisible = it == MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
            }
        }

        soundstripeViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) { hasNoConnection ->
            if (hasNoConnection) {
                // Hides the keyboard when connection is lost; the context check skips this once
                // the fragment is detached.
                context?.let { it.hideKeyboard(binding.searchView) }
            }
        }
    }
}
