/*
 * Hosts the music library screen: a pager with a featured page, optional favorites and recent
 * pages under a tab strip, and a search button. Once the view exists, it asks the shared view
 * model for featured data and then builds the pager, the search button and the observers. The view
 * model's LiveData then reveals the content and sets the app bar's scroll behavior, while the
 * fragment's start and stop are forwarded to it.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryMainBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.ui.ext.disableTooltips
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class MusicLibraryMainFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws if it is read outside
     * the view's lifetime.
     */
    private var _binding: FragmentMusicLibraryMainBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Koin's sharedViewModel takes the activity-scoped instance, so other fragments of the same
     * activity share this state.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Every page change cancels a track that is still being applied. Registered in
     * setupCategoriesViewPager and removed in onDestroyView.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            StringBuilder()
            .append("Music library page changed = ")
            .append(position)
            musicLibraryViewModel.cancelApplyingTrack()
        }
    }

    /**
     * Keeps one page on each side of the current page and turns off item prefetch on the pager's
     * first child, its RecyclerView. Does nothing if the binding is gone or the pager has no
     * children.
     */
    private fun allowToDestroyUnusedFragments() {
        _binding?.musicLibraryViewPager?.apply {
            offscreenPageLimit = 1
            if (childCount > 0) {
                (getChildAt(0) as? RecyclerView)
                    ?.layoutManager
                    ?.isItemPrefetchEnabled = false
            }
        }
    }

    private fun initLayout() {
        // Progress stays visible and content stays hidden until the first homeData emission. Each
        // emission hides the progress, shows the root layout and re-reads the search flag.
        musicLibraryViewModel
                .homeData
                .observe(viewLifecycleOwner) {
                    binding.musicLibraryProgress.isVisible = false

                    binding.searchButton.isVisible = musicLibraryViewModel.isSearchEnabled

                    binding.rootLayout.isVisible = true
                }
    }

    private fun initViews() {
        musicLibraryViewModel.getFeaturedData() // Init featured data early
        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed.
        initLayout()
        setupCategoriesViewPager()
        setupSearchView()
        setupTabs()
    }

    private fun setupCategoriesViewPager() {
        binding.musicLibraryViewPager.run {
            // Swipes are disabled, so pages change only through the tabs.
            isUserInputEnabled = false
            val tabsAdapter = MusicLibraryTabsAdapter(childFragmentManager, lifecycle)
            // Featured is always page 0, and later pages follow in the order they are added. That
            // order must match tabPositions so the titles line up: with favorites off and recent
            // on, Featured is 0 and Recents is 1.
            tabsAdapter.addFragment(FeaturedMusicLibraryFragment())
            val tabPositions: ArrayList<String?> = arrayListOf()
            if (musicLibraryViewModel.isFavoritesEnabled || musicLibraryViewModel.isRecentEnabled) {
                tabPositions.add(getString(R.string.music_library_tab_featured))
                if (musicLibraryViewModel.isFavoritesEnabled) {
                    tabsAdapter.addFragment(FavoriteMusicLibraryFragment())
                    tabPositions.add(getString(R.string.music_library_tab_favorites))
                }

                if (musicLibraryViewModel.isRecentEnabled) {
                    tabsAdapter.addFragment(RecentMusicLibraryFragment())
                    tabPositions.add(getString(R.string.music_library_tab_recents))
                }
                adapter = tabsAdapter
                // autoRefresh true re-syncs the tabs when the adapter changes, and smoothScroll
                // false jumps straight to the page on a tab tap.
                TabLayoutMediator(
                    binding.musicLibraryTabs,
                    this,
                    true,
                    false
                ) { tab: TabLayout.Tab, position: Int ->
                    tab.setText(tabPositions[position])
                }.attach()
            } else {
                // With only the featured page there is nothing to switch to, so the tab strip is
                // hidden and no mediator is attached.
                binding.musicLibraryTabs.isVisible = false
                adapter = tabsAdapter
            }
            registerOnPageChangeCallback(pageChangeCallback)
        }
        allowToDestroyUnusedFragments()
        binding.musicLibraryTabs.disableTooltips()
    }

    private fun setupSearchView() {
        // Stops playback and cancels track downloading before opening search.
        binding.searchButton.setOneFirePerIntervalClickListener {
            with (musicLibraryViewModel) {
                stopPlayback()
                cancelTrackDownloading()
                openSearch()
            }
        }
    }

    private fun setupTabs() {
        musicLibraryViewModel
                .musicLibraryTabsScrollState
                .observe(viewLifecycleOwner) { isEnabled ->
                    binding.collapsingLayout.layoutParams =
                            (binding.collapsingLayout.layoutParams as AppBarLayout.LayoutParams).apply {
                                // When enabled, the collapsing header scrolls off until it is
                                // collapsed. When disabled, only SNAP is set, and without SCROLL
                                // the header stays fixed. Assigning layoutParams again requests a
                                // new layout so the flags take effect.
                                setScrollFlags(
                                    if (isEnabled) {
                                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                                    } else {
                                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                                    }
                                )
                            }
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMusicLibraryMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters before the binding is cleared so the old pager stops reporting page changes
        // to this fragment.
        _binding?.musicLibraryViewPager?.run {
            unregisterOnPageChangeCallback(pageChangeCallback)
        }
        _binding = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Start and stop are forwarded so the view model follows this fragment's visible
        // lifecycle.
        musicLibraryViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        musicLibraryViewModel.onStop()
    }

    companion object {
        private const val TAG = "MusicLibraryMain"

        @JvmStatic
        fun newInstance(): MusicLibraryMainFragment {
            return MusicLibraryMainFragment()
        }
    }
}
