/*
 * Shows the favorite tracks from a shared MusicLibraryViewModel in a RecyclerView and sends row
 * taps back to that view model. The list observer is attached in onResume and removed in onPause,
 * so updates reach the screen only while it is resumed; onPause also stops playback. The other
 * observers, set up once the view exists, drive the progress spinner, the favorite flag on rows
 * and the progress bar of the playing row.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentFavoriteMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class FavoriteMusicLibraryFragment : Fragment() {

    companion object {
        private const val TAG = "MusicLibraryFavorite"

        fun newInstance(): FavoriteMusicLibraryFragment {
            return FavoriteMusicLibraryFragment()
        }
    }

    /**
     * Throws if read before onCreateView or after onDestroyView, while _binding is null.
     */
    private val binding: FragmentFavoriteMusicLibraryBinding
        get() = _binding!!

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Resolved on first use, which is when the adapter is built in onViewCreated, so an activity
     * is attached by then.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }

    /**
     * Each row action goes to the view model; playback is tagged with the FAVORITE source, and
     * bookmark taps pass true.
     */
    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onBookmarkTap(data, true)
        }

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            musicLibraryViewModel.togglePlayback(data, MusicLibraryViewModel.PlaybackDataSource.FAVORITE)
        }

        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: MusicLibraryData.Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }
    }

    /**
     * Created lazily on first access from onViewCreated, which runs on the main thread, so no
     * locking is used.
     */
    private val favoriteTracksAdapter: TracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled
        )
    }

    private var recyclerLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * The list size at the last scroll or pause; it decides whether a new list counts as grown.
     */
    private var lastListSize: Int = 0
    private var _binding: FragmentFavoriteMusicLibraryBinding? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFavoriteMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        // Saves the current size, so a list that is unchanged on resume does not scroll back to
        // the top.
        lastListSize = musicLibraryViewModel.favoriteTracksData.value?.size ?: 0
        musicLibraryViewModel.favoriteTracksData.removeObservers(viewLifecycleOwner)
        musicLibraryViewModel.setTabsScroll(true)
        super.onPause()
        // Playback stops whenever this tab stops being active.
        musicLibraryViewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()

        // The spinner shows only when no favorites are cached yet; otherwise the cached list stays
        // visible while it reloads.
        binding.progress.isVisible = musicLibraryViewModel.favoriteTracksData.value.isNullOrEmpty()
        musicLibraryViewModel.loadFavoriteTracks()
        // Observing re-delivers the current value, which runs the observer at once with cached
        // data.
        musicLibraryViewModel.favoriteTracksData.observe(viewLifecycleOwner, observer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            recyclerLayoutManager = LinearLayoutManager(requireContext())
            favoritesRecycler.layoutManager = LinearLayoutManager(requireContext())
            favoritesRecycler.adapter = favoriteTracksAdapter
        }
        observeFavoriteData()
    }

    private val observer: (List<MusicLibraryData.Track>?) -> Unit = {
        if (null != it) {
            with(binding) {
                favoriteTracksAdapter.submitList(it)

                // Scroll to the top only when new favorites were added
                if (it.size > lastListSize) {
                    // With lastListSize 3, a list of 4 scrolls to the top and stores 4; a list of
                    // 2 leaves the stored 3 unchanged.
                    lastListSize = it.size
                    favoritesRecycler.post { favoritesRecycler.scrollToPosition(0) }
                }
                noFavoriteTracks.isVisible = it.isEmpty()

                // The tabs may scroll only if the list can move in either direction; an empty or
                // short list turns this off.
                val isScrollingEnabled = favoritesRecycler.canScrollVertically(-1)
                    || favoritesRecycler.canScrollVertically(1)
                musicLibraryViewModel.setTabsScroll(isScrollingEnabled)
            }
        }
    }

    private fun observeFavoriteData() {
        // The spinner shows only in the LoadingFirstData state.
        musicLibraryViewModel.musicLibraryProgressState
            .observe(viewLifecycleOwner) { placeholderState ->
                binding.progress.isVisible =
                    placeholderState is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
            }
        musicLibraryViewModel.musicLibraryFavoriteState
            .observe(viewLifecycleOwner) { supportsFavorite ->
                favoriteTracksAdapter.supportsFavorite = supportsFavorite
                // The favorite flag affects every row, so all rows are bound again.
                binding.favoritesRecycler.adapter?.notifyDataSetChanged()
            }
        musicLibraryViewModel.selectedTrackCurrentPosition
            .observe(viewLifecycleOwner) { position ->
                val videoTitleIndex =
                    favoriteTracksAdapter.currentList.indexOfFirst { it.isPlaying }
                val viewHolder =
                    binding.favoritesRecycler.findViewHolderForAdapterPosition(videoTitleIndex)
                val selectedItemViewHolder =
                    if (viewHolder is TracksAdapter.TrackViewHolder) viewHolder else null
                // Only a playing row that is currently bound as a TrackViewHolder gets the
                // progress update; rows off screen are skipped.
                if (videoTitleIndex != -1 && selectedItemViewHolder != null) {
                    selectedItemViewHolder.updatePlayingProgress(position)
                }
            }
    }
}
