/*
 * Runs a track search against the activity-shared MusicLibraryViewModel and shows the results in a
 * paged RecyclerView. Typed text goes through the search view's text listener to searchTracks.
 * Result, progress, favorite and playback-position LiveData flow back through observers into a
 * TracksAdapter. Adapter taps and the load-more button go back to the view model. onStart installs
 * a window-insets listener that pads the layout above the keyboard, and onStop removes it again.
 * The binding exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibrarySearchBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class MusicLibrarySearchFragment : Fragment() {

    companion object {
        private const val SEARCH_DELAY = 300L

        @JvmStatic
        fun newInstance() = MusicLibrarySearchFragment()
    }

    /**
     * Resolved lazily through Koin with the activity's base context as a parameter, so the first
     * read must happen while the fragment is attached; setupSearchView does that from
     * onViewCreated.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }
    /**
     * sharedViewModel scopes the instance to the hosting activity, so search, playback and
     * download state are shared with other fragments of that activity.
     */
    internal val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    private var _binding: FragmentMusicLibrarySearchBinding? = null
    /**
     * Holds the last query sent by the text listener, so load-more requests fetch further pages of
     * the same query rather than the field's current text.
     */
    private var searchQuery: String = ""
    private var searchHasFocus: Boolean = false
    /**
     * Throws if read before onCreateView or after onDestroyView; observers use viewLifecycleOwner
     * so they stop before _binding is cleared.
     */
    internal val binding get() = _binding!!

    /**
     * Forwards adapter events to the view model; onTrackCanceled ignores which track was tapped
     * and cancels the current download.
     */
    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {

        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            musicLibraryViewModel.togglePlayback(data)
        }

        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }
    }

    /**
     * Stops playback and cancels any download before starting a new search, so nothing from the
     * previous result list keeps running; passes true, unlike the load-more call.
     */
    private val searchQueryTextListener: (String) -> Unit = { query ->
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        searchQuery = query
        musicLibraryViewModel.searchTracks(query, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMusicLibrarySearchBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        restoreKeyboardState()
    }

    private fun restoreKeyboardState() {
        // requestFocus returns true only when the search view actually took focus; only then are
        // the soft keyboard and cancel button shown.
        if (binding.searchView.requestFocus()) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchView.editText, 0)
            binding.searchView.setCancelButtonVisibility(true)
        }
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()
        // Pads the bottom by the keyboard height minus the system-bar height, e.g. imeBottom 900
        // and systemBottom 120 give 780 px of padding; with no keyboard the padding returns to 0.
        // Insets are returned unchanged.
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val systemBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

                if (imeVisible) {
                    binding.root.setPadding(0, 0, 0, (imeBottom - systemBottom))
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }

                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The listener is removed here to pair with onStart, so it cannot touch the binding while
        // the fragment is stopped.
        searchHasFocus = binding.searchView.hasFocus()
        activity?.window?.decorView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, null)
        }
        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()

        // The spinner is visible only for LoadingFirstData; every other state, null included,
        // hides it.
        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { status ->
            binding.searchProgress.visibility =
                if (status == MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData) View.VISIBLE else View.GONE
        }

        musicLibraryViewModel.musicLibraryNoConnectionState.observe(viewLifecycleOwner) { noConnection ->
            if (noConnection) {
                // Drops the keyboard when the view model reports no connection; nothing happens
                // when connectivity returns.
                context?.let { hideKeyboard(it, binding.searchView) }
            }
        }
    }

    private fun setupSearchView() {
        binding.searchView.setTextListener(SEARCH_DELAY, searchQueryTextListener)

        binding.searchView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No-op
            }

            // Runs on every text change, including programmatic ones. It forwards the raw text and
            // hides the no-matches label until the next tracksData emission decides again.
            override fun afterTextChanged(s: Editable?) {
                musicLibraryViewModel.setSearchProgress("$s")
                binding.noMatchesView.visibility = View.GONE
            }
        })

        // Resets the keyboard padding directly, then stops playback and downloads before the view
        // model cancels the search.
        binding.searchView.setCancelButtonClickListener {
            binding.root.setPadding(0, 0, 0, 0)
            musicLibraryViewModel.stopPlayback()
            musicLibraryViewModel.cancelTrackDownloading()
            musicLibraryViewModel.onCancelSearch()
        }

        val adapter =
            TracksAdapter(
                imageLoader = imageLoader,
                trackCallback = trackAdapterCallback,
                durationFormatter = musicLibraryViewModel.durationFormatter,
                supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
                showLoadMoreButton = true,
                onLoadMore = { musicLibraryViewModel.searchTracks(searchQuery) },
                onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() },
            )

        binding.searchRecycler.adapter = adapter
        binding.searchRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)

        observeSearchTracks(adapter)
    }

    private fun observeSearchTracks(adapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { supports ->
            adapter.supportsFavorite = supports
        }

        // The load-more button visibility is set from hasNextPage before the list is submitted, so
        // the adapter gets both from the same emission.
        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) { tracks ->
            adapter.showLoadMoreButton(
                musicLibraryViewModel.hasNextPage()
            )
            adapter.submitList(tracks)

            // We need to show no matches label only when the input is not empty and state is `Idle`
            val showNoMatchesLabel = tracks.isEmpty() &&
                    binding.searchView.text.isNotEmpty() &&
                    musicLibraryViewModel.musicLibraryProgressState.value == MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle

            binding.noMatchesView.visibility = if (showNoMatchesLabel) View.VISIBLE else View.GONE
        }

        // indexOfFirst gives -1 when nothing is playing, which equals RecyclerView.NO_POSITION.
        // The view holder is also null when the row is off screen, so progress only updates on a
        // visible playing row.
        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { currentPosition ->
            val playingPosition = adapter.currentList.indexOfFirst { it.isPlaying }
            val trackVH =
                binding.searchRecycler.findViewHolderForAdapterPosition(playingPosition) as? TracksAdapter.TrackViewHolder
            if (playingPosition != RecyclerView.NO_POSITION && trackVH != null) {
                trackVH.updatePlayingProgress(currentPosition)
            }
        }

        // This second observer of the same state feeds the adapter's placeholder and skips null
        // values, which the spinner observer treats as hidden.
        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { state ->
            state?.let { adapter.placeholderState = it }
        }
    }
}
