/*
 * Shows one music library screen, chosen by a MusicLibraryAction passed in the arguments: a
 * category's tracks, all categories in a grid, all genres in a list, or all popular tracks.
 * newInstance puts the action in a Bundle and onCreate reads it back. onViewCreated then builds
 * the matching adapter and layout manager, asks the view model to load data, and observes its
 * LiveData to feed that adapter. Taps inside the lists go through the callback objects back into
 * the same view model, so the view model holds the state that the screen and its lists share.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData.Track
import com.fenriro.sdk.audiobrowser.databinding.FragmentContentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryAction
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter.TrackCallback
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ContentMusicLibraryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared so the fragment does not
     * keep the destroyed view hierarchy.
     */
    private var _binding: FragmentContentMusicLibraryBinding? = null
    /**
     * Throws if read outside that window, which is why every observer below is tied to
     * viewLifecycleOwner and not to the fragment.
     */
    @VisibleForTesting
    val binding get() = _binding!!

    /**
     * The ownerProducer scopes the view model to the activity, so fragments under the same
     * activity share one instance and its loaded data.
     */
    @VisibleForTesting
    val musicLibraryViewModel by viewModel<MusicLibraryViewModel>(ownerProducer = {
        requireActivity()
    })
    /**
     * Resolved lazily with the activity's base context as a parameter, so the first access must
     * happen while the fragment is attached.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    private var action: MusicLibraryAction? = null

    /**
     * Turns navigation taps in list items into view model calls; genre taps go through
     * openCategory, the same path as category taps.
     */
    private val musicLibraryActionCallback = object : MusicLibraryActionCallback {
        override fun onOpenAllCategories() {
            musicLibraryViewModel.openAllCategories()
        }

        override fun onOpenAllGenres() {
            musicLibraryViewModel.openAllGenres()
        }

        override fun onOpenCategory(category: MusicLibraryCategory) {
            musicLibraryViewModel.openCategory(category)
        }

        override fun onOpenGenre(category: MusicLibraryCategory) {
            musicLibraryViewModel.openCategory(category)
        }
    }

    private val trackAdapterCallback = object : TrackCallback {
        override fun onTrackSelected(data: Track) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        override fun onTogglePlayback(data: Track) {
            musicLibraryViewModel.togglePlayback(data)
        }

        override fun onBookmarkTap(data: Track) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTrackCanceled(data: Track) {
            musicLibraryViewModel.cancelTrackDownloading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are null when the fragment is created without newInstance; action then stays
        // null and initView throws.
        arguments?.let {
            action = it.getParcelable(ARG_ACTION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContentMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Passes the fragment's start and stop on to the view model so its work follows the visible
     * lifecycle.
     */
    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after onCreateView, because initView reads binding and registers observers on
        // viewLifecycleOwner.
        initView()
    }

    private fun initView() = with(binding) {
        // Each branch attaches an adapter and layout manager, starts a load and subscribes the
        // adapter to the matching LiveData.
        when (action) {
            is MusicLibraryAction.OpenTracks -> {
                // action is a mutable property, so Kotlin cannot smart-cast it here and an
                // explicit cast is needed.
                musicLibraryViewModel.getTracks((action as MusicLibraryAction.OpenTracks).category)

                // onLoadMore asks the view model for the next page; onListUpdated lets it
                // recompute the load-more button after each list change.
                val tracksAdapter = TracksAdapter(
                    imageLoader,
                    musicLibraryActionCallback,
                    trackAdapterCallback,
                    musicLibraryViewModel.durationFormatter,
                    musicLibraryViewModel.isFavoritesEnabled,
                    false,
                    onLoadMore = { musicLibraryViewModel.getMoreTracks() },
                    onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
                )

                contentRecycler.adapter = tracksAdapter
                contentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)

                observeTracks(tracksAdapter)
            }
            is MusicLibraryAction.OpenAllCategories -> {
                val collectionsAdapter = CollectionsAdapter(
                    imageLoader,
                    musicLibraryActionCallback
                )
                contentRecycler.adapter = collectionsAdapter
                contentRecycler.layoutManager =
                    GridLayoutManager(context, COLLECTION_COLUMNS_NUMBER)

                // The load starts after the adapter is attached; the results arrive through
                // observeCategories.
                musicLibraryViewModel.getAllCollections()

                observeCategories(collectionsAdapter)
                // Two spans here, so the decoration spaces items for a two-column grid.
                setAdditionalMargins(COLLECTION_COLUMNS_NUMBER)
            }
            is MusicLibraryAction.OpenAllGenres -> {
                val genresAdapter = GenresAdapter(
                    imageLoader,
                    musicLibraryActionCallback
                )
                contentRecycler.adapter = genresAdapter
                contentRecycler.layoutManager =
                    LinearLayoutManager(context)

                musicLibraryViewModel.getAllGenres()

                observeGenres(genresAdapter)
                setAdditionalMargins(GENRE_COLUMNS_NUMBER)
            }
            is MusicLibraryAction.OpenAllPopular -> {
                // The first request passes loadFirstPage = true; later pages come from onLoadMore,
                // which calls getAllTracks without the flag.
                musicLibraryViewModel.getAllTracks(loadFirstPage = true)

                val tracksAdapter = TracksAdapter(
                    imageLoader,
                    musicLibraryActionCallback,
                    trackAdapterCallback,
                    musicLibraryViewModel.durationFormatter,
                    musicLibraryViewModel.isFavoritesEnabled,
                    false,
                    onLoadMore = { musicLibraryViewModel.getAllTracks() },
                    onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
                )

                contentRecycler.adapter = tracksAdapter
                contentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)

                observeTracks(tracksAdapter)
            }

            else -> throw IllegalArgumentException("Music Library has no such action")
        }
        // Reached by every branch except the throwing one.
        observeProgress()
    }

    private fun observeProgress() {
        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            // Shown only in the LoadingFirstData state; any other state, including null, hides it.
            binding.progressBar.isVisible = it is MusicLibraryPlaceholderState.LoadingFirstData
        }
    }

    private fun observeTracks(tracksAdapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            tracksAdapter.supportsFavorite = it
        }

        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) {
            // hasNextPage is read at the moment each list arrives, so the button flag is set
            // before the new list is submitted.
            tracksAdapter.showLoadMoreButton(musicLibraryViewModel.hasNextPage())
            tracksAdapter.submitList(it)
        }

        musicLibraryViewModel.musicLibraryProgressState.observe(viewLifecycleOwner) {
            // Null states are skipped, so the adapter keeps its last placeholder state.
            it?.let { tracksAdapter.placeholderState = it }
        }

        // Pushes the playback position to the holder of the currently playing track
        musicLibraryViewModel.selectedTrackCurrentPosition.observe(viewLifecycleOwner) {
            // indexOfFirst returns -1 when no track is playing, which is the same value as
            // RecyclerView.NO_POSITION.
            val index =
                tracksAdapter.currentList.indexOfFirst { track -> track.isPlaying }
            // The safe cast yields null when the playing row is not currently bound to a
            // TrackViewHolder, for example when it is scrolled off screen.
            val trackPlayer = binding.contentRecycler.findViewHolderForAdapterPosition(index)
                as? TracksAdapter.TrackViewHolder

            // Example: with no playing track the index is -1 and nothing is updated; with a
            // playing row off screen the holder is null and the update is also skipped.
            if (index != RecyclerView.NO_POSITION && trackPlayer != null) {
                trackPlayer.updatePlayingProgress(it)
            }
        }
    }

    private fun observeCategories(collectionsAdapter: CollectionsAdapter) {
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) {
            collectionsAdapter.submitList(it)
        }
    }

    /**
     * Genres and categories both read categoriesData; each fragment runs only one branch, so only
     * one of the two adapters subscribes.
     */
    private fun observeGenres(genresAdapter: GenresAdapter) {
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) {
            genresAdapter.submitList(it)
        }
    }

    /**
     * The item margin comes from a dimension resource, and the decoration also gets the span
     * count, 2 for the grid or 1 for the genre list.
     */
    private fun setAdditionalMargins(spanCount: Int) {
        val contentRecyclerItemsMargin =
            resources.getDimensionPixelSize(R.dimen.music_library_content_recycler_margin)

        val recyclerItemEndDecorator =
            RecyclerItemDecorator(contentRecyclerItemsMargin, spanCount)

        binding.contentRecycler.addItemDecoration(recyclerItemEndDecorator)
    }

    companion object {
        /**
         * Bundle key under which newInstance stores the action and onCreate reads it back.
         */
        private const val ARG_ACTION = "arg_action"

        private const val COLLECTION_COLUMNS_NUMBER = 2
        /**
         * Genres use a LinearLayoutManager, so their decoration is given a single column.
         */
        private const val GENRE_COLUMNS_NUMBER = 1

        /**
         * Keeping the action in the arguments lets it survive recreation of the fragment, since
         * the framework restores the arguments Bundle.
         */
        @JvmStatic
        fun newInstance(action: MusicLibraryAction): ContentMusicLibraryFragment {
            return ContentMusicLibraryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_ACTION, action)
                }
            }
        }
    }
}
