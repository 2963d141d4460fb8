/*
 * Shows a list of popular tracks under a fixed header, driven by a view model shared with the host
 * activity. onCreateView inflates the binding. onViewCreated then joins a header adapter and a
 * tracks adapter and starts observing the view model's track list, loading state and playback
 * position. Track callbacks and the search button forward to the view model, whose onStart and
 * onStop follow the fragment's. The binding exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentSoundstripePopularBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryHeaderAdapter
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class SoundstripePopularFragment : Fragment() {

    private var _binding: FragmentSoundstripePopularBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why every observer is
     * tied to viewLifecycleOwner.
     */
    private val binding get() = _binding!!

    /**
     * sharedViewModel scopes the view model to the activity, so its playback and paging state
     * outlive this fragment.
     */
    private val soundstripeViewModel: SoundstripeViewModel by sharedViewModel()

    /**
     * Resolved lazily on first access; requireActivity throws if that happens before the fragment
     * is attached, and the first access here is in onViewCreated.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onBookmarkTap(data: MusicLibraryData.Track) {
            // not implemented
        }

        override fun onTogglePlayback(data: MusicLibraryData.Track) {
            soundstripeViewModel.togglePlayback(data)
        }

        // Ignores the track passed in and cancels whatever download the view model has in
        // progress.
        override fun onTrackCanceled(data: MusicLibraryData.Track) {
            soundstripeViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: MusicLibraryData.Track) {
            soundstripeViewModel.onTrackSelected(data)
        }
    }

    /**
     * Must run after the binding exists; the observers detach when the view is destroyed, so a
     * recreated view registers fresh ones.
     */
    private fun observeFeaturedData(adapter: TracksAdapter) {
        soundstripeViewModel.tracksData.observe(viewLifecycleOwner) { tracks ->
            adapter.submitList(tracks)
            // An empty list leaves the load-more button as it was.
            if (tracks.isNotEmpty()) {
                adapter.showLoadMoreButton(soundstripeViewModel.hasNextPage())
            }
        }
        soundstripeViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { state ->
            binding.progress.isVisible = state is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
            adapter.placeholderState = state
        }
        soundstripeViewModel.selectedTrackCurrentPosition.observe(
            viewLifecycleOwner
        ) { currentPosition: Int ->
            val currentTracks = adapter.currentList
            // Adapter positions are shifted by one for the header: a playing track at list index 2
            // sits at adapter position 3.
            val trackIndex = currentTracks.indexOfFirst { it.isPlaying }

            // first item is header
            val holder = binding.featuredRecycler
                .findViewHolderForAdapterPosition(trackIndex + 1) as? TracksAdapter.TrackViewHolder
            // Skipped when nothing is playing (index -1) or the row is off-screen and has no bound
            // holder.
            if (trackIndex != -1 && holder != null) {
                holder.updatePlayingProgress(currentPosition)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSoundstripePopularBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so they are not held after the view is destroyed.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        soundstripeViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        soundstripeViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Playback and any download are stopped before search opens, so neither keeps running
        // behind it.
        binding.searchButton.setOneFirePerIntervalClickListener {
            soundstripeViewModel.stopPlayback()
            soundstripeViewModel.cancelTrackDownloading()
            soundstripeViewModel.openSearch()
        }

        // onLoadMore asks the view model for the next page; onListUpdated lets it refresh the
        // load-more button after each list update.
        val loadingAdapter = TracksAdapter(
            imageLoader = imageLoader,
            trackCallback = trackAdapterCallback,
            durationFormatter = soundstripeViewModel.durationFormatter,
            supportsFavorite = false,
            showLoadMoreButton = true,
            onLoadMore = {
                soundstripeViewModel.getFeaturedData()
            },
            onListUpdated = {
                soundstripeViewModel.setupLoadMoreButton()
            }
        )

        val headerAdapter = MusicLibraryHeaderAdapter(
            11,
            viewAllAvailable = false,
            useGridLayoutManager = false,
            onViewAll = {}
        )


        // With isolation off, holders are pooled by each adapter's own view type ids, so header
        // and track types must not reuse the same id for different layouts.
        binding.featuredRecycler.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder()
                // adapters share view types
                .setIsolateViewTypes(false)
                .build(),
            headerAdapter,
            loadingAdapter
        )
        binding.featuredRecycler.layoutManager =
            NoPredictiveAnimationsLinearLayoutManager(context)

        observeFeaturedData(loadingAdapter)
    }

    companion object {
        private const val TAG = "SoundstripePopularFragment"

        fun newInstance(): SoundstripePopularFragment {
            return SoundstripePopularFragment()
        }
    }
}
