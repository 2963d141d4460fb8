/*
 * Displays the recent-tracks list from a view model that Koin shares with the hosting activity,
 * and loads further pages on demand. Each resume requests the first page and subscribes the list
 * observer, and each pause unsubscribes it and stops playback, so the list is only fed while the
 * screen is visible. Favorite support, loading state and playback progress are observed for the
 * whole view lifetime from onViewCreated. Row actions reach the view model through the adapter
 * callback.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData.Track
import com.fenriro.sdk.audiobrowser.databinding.FragmentRecentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.PlaybackDataSource
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * A fragment showing the recent tracks of the music library.
 */

class RecentMusicLibraryFragment : Fragment() {

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()
    /**
     * Resolving this needs the activity's base context, so it only works once the fragment is
     * attached.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    private var _binding: FragmentRecentMusicLibraryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because outside that window the backing
     * field is null and this throws.
     */
    private val binding get() = _binding!!

    /**
     * Built on first access from onViewCreated, on the main thread, so no locking is needed. Being
     * lazy also lets it read trackAdapterCallback, which is declared further down.
     */
    private val recentTracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled,
            onLoadMore = { musicLibraryViewModel.loadRecentTracks() },
            onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
        )
    }

    /**
     * Kept as one field instance so that onResume and onPause register and drop the same observer.
     * A null list is ignored.
     */
    private val observer: (List<Track>?) -> Unit = { list: List<Track>? ->
        list?.let {
            recentTracksAdapter.showLoadMoreButton(musicLibraryViewModel.hasNextPage())
            recentTracksAdapter.submitList(it)
            // The "no recent tracks" placeholder shows only when the list is empty and loading has
            // finished. For example, an empty list that arrives during LoadingFirstData keeps the
            // placeholder hidden.
            val showPlaceholder = it.isEmpty() && musicLibraryViewModel.musicLibraryProgressState.value == Idle
            binding.noRecentTracks.isVisible = showPlaceholder
        }
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {

        override fun onTrackSelected(data: Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        override fun onTogglePlayback(data: Track) {
            musicLibraryViewModel.togglePlayback(data, (PlaybackDataSource.RECENT))
        }

        override fun onTrackCanceled(data: Track) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: Track) {
            musicLibraryViewModel.onBookmarkTap(data)
        }
    }

    private fun observeRecentData(adapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { show ->
            adapter.supportsFavorite = show
            // Rebinds every row so the rows already on screen pick up the new favorite flag.
            binding.recentRecycler.adapter?.notifyDataSetChanged()
        }

        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { state ->
            binding.progress.isVisible = state is LoadingFirstData
            // A null state leaves the adapter untouched, and the spinner stays hidden because null
            // is not LoadingFirstData.
            state?.let { adapter.placeholderState = it }
        }

        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { duration ->
            val trackPosition = adapter.currentList.indexOfFirst { it.isPlaying }
            val holder =
                binding.recentRecycler.findViewHolderForLayoutPosition(trackPosition) as? TracksAdapter.TrackViewHolder
            if (trackPosition != -1 && holder != null) {
                holder.updatePlayingProgress(duration)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecentMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        // Drops every recentTracksData observer tied to the view lifecycle, so the next onResume
        // does not stack a second subscription.
        musicLibraryViewModel.recentTracksData.removeObservers(viewLifecycleOwner)
        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        binding.noRecentTracks.isVisible = false
        // The spinner shows and the placeholder hides until the first page arrives through the
        // observer.
        binding.progress.isVisible = true
        musicLibraryViewModel.loadRecentTracks(loadFirstPage = true)
        musicLibraryViewModel.recentTracksData.observe(viewLifecycleOwner, observer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            recentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
            recentRecycler.adapter = recentTracksAdapter

            observeRecentData(recentTracksAdapter)
        }
    }

    companion object {
        fun newInstance(): RecentMusicLibraryFragment = RecentMusicLibraryFragment()
    }
}
