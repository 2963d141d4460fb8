/*
 * Hosts a pager with one gallery page per supported media type, plus an albums dropdown and bottom
 * selection controls, all driven by GalleryPagerViewModel. onAttach finds the result handler and
 * registers the back callback. onCreate passes mode and item limit to the view model, and
 * onViewCreated builds the views and then starts observing. Pages register through setCurrentPage:
 * album changes go to every registered page, while selection updates go only to the current one.
 * Results leave through resultHandler as the mode plus chosen URIs, or an empty list on back.
 * Selection is saved in onPause and restored in onResume.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.permissionsForStorage
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryPagerBinding
import com.fenriro.sdk.gallery.databinding.ViewAlbumsListBinding
import com.fenriro.sdk.gallery.ui.album.AlbumAdapter
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Fragment that hosts one gallery page per supported media type in a pager,
 * together with the albums list and the selection controls.
 */
class GalleryPagerFragment : SdkBaseFragment(), GalleryPagerCallback {

    companion object {
        const val TAG = "GalleryContainer"
        const val EXTRA_ARGUMENTS = "EXTRA_ARGUMENTS"

        /**
         * Stores the args as a parcelable under EXTRA_ARGUMENTS, which is the key the lazy args
         * property reads back.
         */
        fun newInstance(args: GalleryPagerArgs) = GalleryPagerFragment().apply {
            arguments = bundleOf(EXTRA_ARGUMENTS to args)
        }
    }

    private val galleryPagerViewModel: GalleryPagerViewModel by viewModel()
    /**
     * Koin resolves the loader with this fragment passed as its parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this@GalleryPagerFragment) }

    /**
     * Resolved on first read and throws IllegalArgumentException if the bundle lacks the
     * parcelable, so the fragment must be created with that key, as newInstance does.
     */
    private val args: GalleryPagerArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryPagerArgs>(EXTRA_ARGUMENTS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Every page that ever called setCurrentPage, so an album change can reach pages other than
     * the visible one; emptied in onDetach.
     */
    private val setOfPages: MutableSet<GalleryPage> = mutableSetOf()
    /**
     * Held weakly, so currentPage can turn null once the page is gone; every caller uses safe
     * calls.
     */
    private var _currentPage: WeakReference<GalleryPage>? = null
    private val currentPage: GalleryPage?
        get() = _currentPage?.get()

    var resultHandler: OnGalleryResultHandler? = null

    private var _binding: FragmentGalleryPagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentGalleryPagerBinding get() = _binding!!

    private var _albumsListBinding: ViewAlbumsListBinding? = null
    /**
     * Set by setupAlbumsListView, so anything reading it must run after that call.
     */
    private val albumsListBinding: ViewAlbumsListBinding get() = _albumsListBinding!!

    /**
     * Enabled from the start. Back first closes an open albums list, then lets the current page
     * consume it. Only when the page returns false, or there is no page, does the fragment finish
     * with an empty result. Selections are cleared in every branch.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (albumsListBinding.albumsParentView.visibility == View.VISIBLE) {
                hideAlbums()
            } else if (currentPage?.onHandleBackPressed() != true) {
                // Disabling the callback lets a later back press reach other dispatcher callbacks
                // instead of repeating the empty result.
                isEnabled = false
                resultHandler?.handleGalleryResult(args.mode, emptyList())
            }
            galleryPagerViewModel.clearSelectedItems()
        }
    }

    private val onNextButtonClick: (View) -> Unit = {
        if (!galleryPagerViewModel.isPreviewInProgress()) {
            val selectedItems = galleryPagerViewModel.selectedItems
            if (selectedItems.size < args.minItems) {
                showNotEnoughVideosSnackBar()
            } else {
                val uris = selectedItems.map { item -> item.sourceUri }
                resultHandler?.handleGalleryResult(args.mode, uris)
            }
        }
    }

    /**
     * The three adapters are read back from their views with safe casts. selectedItemsAdapter is
     * null unless auto-cut mode installed it in setupBottomViews.
     */
    private val albumsAdapter get() = albumsListBinding.albumsRecyclerView.adapter as? AlbumAdapter
    private val pagerAdapter get() = binding.galleryViewPager.adapter as? GalleryPagerAdapter
    private val selectedItemsAdapter get() = binding.selectedItemsRecyclerView.adapter as? GallerySelectedItemsAdapter
    private val allMediaAlbumTitle get() = resources.getString(R.string.gallery_album_all_media)

    /**
     * Only Image and Video have titles; any other type throws, and setupGalleryTypesViewPager only
     * ever adds these two.
     */
    private fun getTabName(mediaType: MediaType): String = when (mediaType) {
        MediaType.Image -> getString(R.string.gallery_tab_title_image)
        MediaType.Video -> getString(R.string.gallery_tab_title_video)
        else -> throw IllegalArgumentException("Unknown MediaType for Gallery")
    }

    private fun hideAlbums() = with(binding) {
        // The back icon is activated only if the selection already meets minItems, matching
        // updateSelection.
        switchBackIcon(galleryPagerViewModel.selectedItems.size >= args.minItems)
        galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_down)
        val albumsParentView = albumsListBinding.albumsParentView
        // The title is not clickable during the 250 ms slide, so a second toggle cannot start
        // mid-animation; the list is set GONE only when the slide ends.
        albumsParentView.shiftToTopAnimator().animate(
            duration = 250L,
            onAnimationStart = { galleryTitleViewContainer.isClickable = false },
            onAnimationEnd = {
                albumsListBinding.albumsParentView.visibility = View.GONE
                galleryTitleViewContainer.isClickable = true
            },
            startDelay = 0L
        )
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop at onDestroyView and never touch a
     * null binding.
     */
    private fun observeData() {
        galleryPagerViewModel.run {
            albumsList.observe(viewLifecycleOwner) { albumsAdapter?.submitList(it) }

            selectedAlbum.observe(viewLifecycleOwner) { album ->
                binding.galleryTitleView.text = album.title
                // The chosen album is pushed to every registered page, not only the current one.
                setOfPages.forEach { page -> page.onRequestList(album) }
            }

            // Only the current page gets the new selections now; other pages get them in
            // setCurrentPage when they become current.
            selectionsData.observe(viewLifecycleOwner) {
                currentPage?.onUpdateSelections(it)
                updateSelection()
            }

            selectionErrorData.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.run {
                    showSnackBarAtBottom(
                        resources.getQuantityString(
                            R.plurals.err_gallery_limit_selected,
                            this,
                            this
                        )
                    )
                }
            }
        }
    }

    private fun setupAlbumsListView() {
        // Inflated straight into galleryAlbumsListContainer; setupAlbumsListView must run before
        // observeData, which reads albumsListBinding.
        _albumsListBinding = ViewAlbumsListBinding.inflate(
            layoutInflater, binding.galleryAlbumsListContainer, true
        )
        albumsListBinding.run {
            // Start the albums list shifted above the visible area
            albumsParentView.doOnLayout {
                // Shifted up by its own measured height so it starts hidden above its slot;
                // showAlbums later animates it with shiftToBottomAnimator.
                it.translationY = it.measuredHeight.toFloat() * -1
            }
            albumsRecyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                // Picking an album selects it in the view model, then toggleAlbums closes the
                // list, since it is open at that moment.
                adapter = AlbumAdapter(imageLoader) {
                    galleryPagerViewModel.setAlbumSelected(it)
                    toggleAlbums()
                }
            }
        }
    }

    private fun setupBottomViews() {
        val imageLoader: Lazy<ImageLoader> = inject {
            parametersOf(this@GalleryPagerFragment)
        }
        val durationFormatter: Lazy<DurationFormatter> =
            inject(named("galleryDurationFormatter"))

        binding.run {
            // Auto-cut mode shows autocutGroup; otherwise the common bottom buttons are shown,
            // never both.
            if (galleryPagerViewModel.isAutoCutSupported) {
                autocutGroup.visibility = View.VISIBLE
            } else {
                commonBottomButtonsGroup.visibility = View.VISIBLE
            }

            if (galleryPagerViewModel.isAutoCutSupported) {
                selectedItemsRecyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                selectedItemsRecyclerView.adapter = GallerySelectedItemsAdapter(
                    imageLoader.value,
                    durationFormatter.value
                ) { item ->
                    changeSelection(item)
                }

                // This listener stays for the view's lifetime and reports the bottom panel height
                // to the current page on every layout pass.
                galleryNextParentView.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            currentPage?.onHandleLayoutChanges(v.height)
                        }
                    }
                )
            }
        }
    }

    private fun setupClickListeners() = with(binding) {
        galleryBackView.setOneFirePerIntervalClickListener {
            // Routed through the activity dispatcher, so the tap goes through backPressedCallback
            // like a system back press.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        val nextButtonView = if (galleryPagerViewModel.isAutoCutSupported) {
            autocutButtonView.doOnLayout {
                val textView = it as TextView
                // Centers the label by padding: width minus an estimate of text width, as
                // character count times text size, halved. For example, a 600 px button with 4
                // characters at 40 px gives (600 - 160) / 2 = 220 px on each side.
                val width =
                    (autocutButtonView.width - (textView.text.length * textView.textSize)) / 2
                autocutButtonView.setPadding(width.toInt(), 0, width.toInt(), 0)
            }
            autocutButtonView.setOnClickListener {
                if (!galleryPagerViewModel.isPreviewInProgress()) {
                    val selectedItems = galleryPagerViewModel.selectedItems
                    when {
                        // Checked in order: too few items shows the minimum snackbar, valid
                        // durations send an AUTOCUT result, and anything else shows the
                        // duration-limit snackbar.
                        selectedItems.size < args.minItems -> showNotEnoughVideosSnackBar()
                        galleryPagerViewModel.autoCutValidateDuration() -> resultHandler?.handleGalleryResult(
                            OpenGalleryMode.AUTOCUT,
                            selectedItems.map { it.sourceUri }
                        )
                        else -> showAutoCutLongVideosSnackBar()
                    }
                }
            }
            // In auto-cut mode the regular next handler moves to autocutNextButtonView, while
            // autocutButtonView keeps its own handler.
            autocutNextButtonView
        } else {
            galleryNextButtonView
        }
        nextButtonView.setOneFirePerIntervalClickListener(onNextButtonClick)

        galleryTitleViewContainer.setOneFirePerIntervalClickListener {
            toggleAlbums()
        }
    }

    private fun setupGalleryTypesViewPager() {
        binding.galleryViewPager.apply {
            val mediaTypes = mutableListOf<MediaType>()
            // Video is added before Image, so it takes the first tab when both are supported; the
            // tab strip is shown only in that case.
            if (args.supportsVideo) {
                mediaTypes.add(MediaType.Video)
            }
            if (args.supportsImage) {
                mediaTypes.add(MediaType.Image)
            }
            adapter = GalleryPagerAdapter(
                args.mode,
                childFragmentManager,
                viewLifecycleOwner.lifecycle,
                mediaTypes.toList()
            )
        }
        setupTextColorsOnTabs()
        setupPageTabs()
        binding.galleryTabs.visibility = if (args.supportsVideo && args.supportsImage) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setupPageTabs() {
        TabLayoutMediator(
            binding.galleryTabs,
            binding.galleryViewPager
        ) { tab, position ->
            tab.text = pagerAdapter?.mediaTypes?.get(position)?.let { mediaType ->
                getTabName(mediaType)
            } ?: ""
        }.attach()
    }

    private fun setupTextColorsOnTabs() {
        // Tab text colors come from the theme attribute galleryTabTextColors; if no color list
        // resolves, the TabLayout keeps its defaults.
        val textColors = ContextCompat.getColorStateList(
            requireContext(),
            requireContext().getResIdFromAttr(R.attr.galleryTabTextColors)
        )
        textColors?.let { binding.galleryTabs.setTabTextColors(it) }
    }

    private fun showAlbums() = with(binding) {
        // The back icon stays deactivated while albums are open, and prepareAlbums asks the view
        // model to refresh the list before it slides in.
        switchBackIcon(false)
        galleryPagerViewModel.prepareAlbums()
        galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_up)
        val albumsParentView = albumsListBinding.albumsParentView
        albumsParentView.shiftToBottomAnimator().animate(
            duration = 250L,
            onAnimationStart = {
                albumsListBinding.albumsParentView.visibility = View.VISIBLE
                galleryTitleViewContainer.isClickable = false
            },
            onAnimationEnd = { galleryTitleViewContainer.isClickable = true },
            startDelay = 0L
        )
    }

    private fun showAutoCutLongVideosSnackBar() {
        showSnackBarAtBottom(
            resources.getString(
                R.string.auto_cut_length,
                galleryPagerViewModel.maxVideoDurationInSeconds
            )
        )
    }

    private fun showNotEnoughVideosSnackBar() {
        // getQuantityText picks the plural form for minItems, and String.format then fills in the
        // same number.
        showSnackBarAtBottom(
            String.format(
                requireContext().resources.getQuantityText(R.plurals.gallery_choose_at_least, args.minItems)
                    .toString(),
                args.minItems
            )
        )
    }

    private fun showSnackBarAtBottom(text: String) {
        // Anchored on the albums list container, so every snackbar here appears in the same place.
        showSnackbar(binding.galleryAlbumsListContainer, text)
    }

    private fun switchBackIcon(enabled: Boolean) {
        // Only the activated state changes; the back view stays clickable either way.
        binding.galleryBackView.isActivated = enabled
    }

    private fun toggleAlbums() {
        if (albumsListBinding.albumsParentView.visibility == View.VISIBLE) {
            hideAlbums()
        } else {
            showAlbums()
        }
    }

    /**
     * Changes only the activated state, not visibility. In auto-cut mode both
     * autocutNextButtonView and autocutButtonView are updated; otherwise only
     * galleryNextButtonView.
     */
    private fun updateNextButtonVisibility(isVisible: Boolean) {
        (if (galleryPagerViewModel.isAutoCutSupported) {
            binding.autocutNextButtonView.isActivated = isVisible
            binding.autocutButtonView
        } else {
            binding.galleryNextButtonView
        }).isActivated = isVisible
    }

    private fun updateSelectedItemsList(items: List<GalleryResource>) {
        // A fresh list instance is needed, since ListAdapter ignores a submit of the list it
        // already holds.
        val list = ArrayList(items)
        val adapter = selectedItemsAdapter
        // Scrolls to the end only when the list grew. For example, 2 items shown and 3 now gives a
        // scroll to index 2 once the diff is committed; a removal does not scroll.
        val isSelected = items.size > (adapter?.currentList?.size ?: 0)
        adapter?.submitList(list) {
            if (isSelected) {
                binding.selectedItemsRecyclerView.scrollToPosition(list.size - 1)
            }
        }
    }

    private fun updateSelection() {
        val selectedItems = galleryPagerViewModel.selectedItems
        val selectionCount = selectedItems.size
        val mediaType = when {
            // An empty selection matches the first all and yields VIDEO, but
            // updateSelectionDescription then uses the default text for a count of 0 anyway.
            selectedItems.all { item -> item is VideoGalleryResource } -> GalleryMediaType.VIDEO
            selectedItems.all { item -> item is ImageGalleryResource } -> GalleryMediaType.IMAGE
            else -> GalleryMediaType.MIX
        }
        // The same minItems threshold controls the next button state and the back icon.
        val isVisible = selectionCount >= args.minItems

        updateSelectionDescription(selectionCount, mediaType)
        updateNextButtonVisibility(isVisible)
        switchBackIcon(isVisible)

        if (galleryPagerViewModel.isAutoCutSupported) {
            updateSelectedItemsList(selectedItems)
        }
    }

    private fun updateSelectionDescription(
        selectionCount: Int,
        mediaType: GalleryMediaType
    ) = with(binding) {
        // Auto-cut mode shows the count on autocutNextButtonView; otherwise the description view
        // shows a media-type-specific text.
        if (galleryPagerViewModel.isAutoCutSupported) {
            if (selectionCount == 0) {
                autocutNextButtonView.setText(R.string.gallery_next)
            } else {
                autocutNextButtonView.text = getString(
                    R.string.gallery_next_amount, selectionCount
                )
            }
        } else {
            gallerySelectionDescription.text = if (selectionCount == 0) {
                getString(R.string.gallery_selection_count_default)
            } else {
                mediaType.buildSelectionText(requireContext(), selectionCount)
            }
        }
    }

    private fun updateTitleMargin() {
        // Applies the album_arrow_margin dimension as the title's right margin.
        val params = binding.galleryTitleView.layoutParams as ViewGroup.MarginLayoutParams
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.album_arrow_margin)
        binding.galleryTitleView.layoutParams = params
    }

    override fun changeSelection(item: GalleryResource) {
        galleryPagerViewModel.updateSelection(item)
    }

    override fun clearSelections(ids: List<GalleryResource>?) {
        galleryPagerViewModel.clearSelections(ids)
    }

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.galleryTitleViewContainer)

    override fun isSelected(item: GalleryResource) =
        galleryPagerViewModel.isSelected(item)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A handler is looked up on the parent fragment first, then on the host context. If
        // neither implements it, the failure is logged with Log.wtf and resultHandler stays null,
        // so results are dropped by the safe calls.
        resultHandler = if (parentFragment is OnGalleryResultHandler) {
            parentFragment as OnGalleryResultHandler
        } else if (this.context !is OnGalleryResultHandler) {
            Log.wtf(
                javaClass.simpleName,
                if (this.context == null) "Fragment not attached to host"
                else "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
            )
            null
        } else {
            this.context as OnGalleryResultHandler
        }
        // Registered with this fragment as lifecycle owner, so the dispatcher removes the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mode and maxItems reach the view model before any view exists.
        galleryPagerViewModel.initArgs(args.mode, args.maxItems)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGalleryPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() = with(binding) {
        // Adapters are detached while the bindings are still set, before super runs and before
        // both bindings are nulled.
        galleryViewPager.adapter = null
        albumsListBinding.albumsRecyclerView.adapter = null
        selectedItemsRecyclerView.adapter = null

        super.onDestroyView()
        _binding = null
        _albumsListBinding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the handler and all page references, so no result or album update goes out after
        // detach.
        resultHandler = null
        setOfPages.clear()
    }

    override fun onPause() {
        // Saved before super.onPause so onResume can restore it.
        galleryPagerViewModel.saveSelectedItems()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Without storage permission the fragment pops the back stack at once;
        // restoreSelectedItems still runs in both branches.
        if (requireActivity().permissionsGranted(permissionsForStorage)) {
            galleryPagerViewModel.prepareMediaData(allMediaAlbumTitle)
        } else {
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }

        galleryPagerViewModel.restoreSelectedItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views and adapters are set up first, and observeData runs after setupAlbumsListView,
        // since the album observer reads albumsListBinding.
        setupBottomViews()
        setupGalleryTypesViewPager()
        setupClickListeners()
        setupAlbumsListView()
        observeData()
        updateTitleMargin()
    }

    override fun setCurrentPage(page: GalleryPage) {
        // Called by each page as it becomes current: it registers the page, points currentPage at
        // it and sends it the selected album, if one exists.
        setOfPages.add(page)
        _currentPage = WeakReference(page)
        galleryPagerViewModel.selectedAlbum.value?.let { album ->
            currentPage?.onRequestList(album)
        }

        binding.galleryNextParentView.also {
            // A view that is laid out and has no pending layout request already has its final
            // height; otherwise a one-shot listener removes itself after the next layout and
            // reports the height.
            if (ViewCompat.isLaidOut(it) && !it.isLayoutRequested) {
                currentPage?.onHandleLayoutChanges(it.height)
            } else {
                it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        currentPage?.onHandleLayoutChanges(v.height)
                    }
                })
            }
        }

        // Syncs the new current page with selections made while it was not current.
        galleryPagerViewModel.selectionsData.value?.let { currentPage?.onUpdateSelections(it) }
    }
}
