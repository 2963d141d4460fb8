/*
 * Shows the featured music library home screen as a two-column staggered list that chains three
 * header-and-content adapter pairs: popular tracks, collections and genres. Taps flow through two
 * callback objects into the activity-shared view model, and its LiveData streams flow back into
 * the adapters, the progress indicator and the playing track's row. The view binding exists only
 * between onCreateView and onDestroyView, so every binding access must fall inside that window.
 * Playback stops on pause, and favorites are resynced on resume.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.FragmentFeaturedMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class FeaturedMusicLibraryFragment : Fragment() {

    companion object {
        fun newInstance() = FeaturedMusicLibraryFragment()
    }

    private var _binding: FragmentFeaturedMusicLibraryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so observers are registered
     * against viewLifecycleOwner, not the fragment.
     */
    private val binding: FragmentFeaturedMusicLibraryBinding get() = _binding!!

    /**
     * Scoped to the activity, so selections and playback state are shared with other fragments
     * using the same view model.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()
    /**
     * Resolved lazily, so requireActivity runs on first use in onViewCreated, when the fragment is
     * attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val musicLibraryActionCallback = object : MusicLibraryActionCallback {
        override fun onOpenCategory(category: MusicLibraryCategory){
            musicLibraryViewModel.openCategory(category)
        }

        // Genres open through the same view model path as categories.
        override fun onOpenGenre(category: MusicLibraryCategory){
            musicLibraryViewModel.openCategory(category)
        }

        override fun onOpenAllGenres(){
            musicLibraryViewModel.openAllGenres()
        }

        override fun onOpenAllCategories(){
            musicLibraryViewModel.openAllCategories()
        }
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: MusicLibraryData.Track){
            musicLibraryViewModel.onTrackSelected(data)
        }

        // The track argument is ignored; the view model cancels whatever download is in progress.
        override fun onTrackCanceled(data: MusicLibraryData.Track){
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: MusicLibraryData.Track){
            musicLibraryViewModel.onBookmarkTap(data)
        }

        // Tags playback as coming from the home list.
        override fun onTogglePlayback(data: MusicLibraryData.Track){
            musicLibraryViewModel.togglePlayback(
                data,
                MusicLibraryViewModel.PlaybackDataSource.HOME
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentFeaturedMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        // Re-measure the list items each time the screen resumes
        binding.featuredRecycler.requestLayout()

        musicLibraryViewModel.syncFeaturedDataWithFavoriteTracks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val popularAdapter = TracksAdapter(

            imageLoader = imageLoader,
            actionCallback = musicLibraryActionCallback,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled
        )
        val popularHeaderAdapter = MusicLibraryHeaderAdapter(11) {
            musicLibraryViewModel.openAllPopular()
        }
        val categoriesAdapter = CollectionsAdapter(imageLoader, musicLibraryActionCallback)
        val categoriesHeaderAdapter = MusicLibraryHeaderAdapter(12) {
            musicLibraryViewModel.openAllCategories()
        }
        val genreAdapter = GenresAdapter(imageLoader, musicLibraryActionCallback)
        val genresHeaderAdapter = MusicLibraryHeaderAdapter(13) {
            musicLibraryViewModel.openAllGenres()
        }
        // Toggling favorites changes how popular rows bind, so the whole concatenated list is
        // rebound rather than just the popular adapter.
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            popularAdapter.supportsFavorite = it
            binding.featuredRecycler.adapter?.notifyDataSetChanged()
        }
        binding.featuredRecycler.apply {
            // With view type isolation off, child adapters share one view type space, so equal
            // view type ids must mean the same ViewHolder layout across adapters.
            adapter = ConcatAdapter(
                ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(false)
                    .build(),
                popularHeaderAdapter,
                popularAdapter,
                categoriesHeaderAdapter,
                categoriesAdapter,
                genresHeaderAdapter,
                genreAdapter
            )
            // Disables change animations, so full rebinds and frequent progress updates redraw in
            // place.
            itemAnimator = null
            layoutManager = StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )
            addItemDecoration(HomeRecyclerItemDecorator(context = requireContext()))
        }

        observeFeaturedData(popularAdapter, categoriesAdapter, genreAdapter)
    }

    private fun observeFeaturedData(
        popularAdapter: TracksAdapter,
        categoriesAdapter: CollectionsAdapter,
        genreAdapter: GenresAdapter,
    ) {
        // Each emission replaces all three lists at once.
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) { data ->
            popularAdapter.submitList(data.popularTracks)
            categoriesAdapter.submitList(data.collectionsList)
            genreAdapter.submitList(data.genresList)
        }
        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) { status ->
            binding.progress.visibility =
                if (status is MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData) View.VISIBLE else View.GONE
        }

        // Updates only the visible row of the playing track. If the popular list's third track
        // (index 2) is playing, the holder is looked up at global position 3, after the single
        // popular header. If no track is playing, or the row is scrolled off-screen so no holder
        // exists, nothing is updated.
        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val playingTracksIndex = popularAdapter.currentList.indexOfFirst { it.isPlaying }
            // Position is shifted by one because of the header adapter in front of the tracks
            val trackViewHolder =
                binding.featuredRecycler.findViewHolderForAdapterPosition(playingTracksIndex + 1) as? TracksAdapter.TrackViewHolder
            // The -1 check keeps position 0, the header, from being treated as a track row.
            if (playingTracksIndex != -1 && trackViewHolder != null) {
                trackViewHolder.updatePlayingProgress(position)
            }
        }
    }
}
