/*
 * Shows one media type's gallery as a grid and sends taps, long-presses and back presses either to
 * a parent pager callback or to a preview overlay. onAttach picks the callback. onViewCreated
 * builds the grid, adapter and scroll listener, then starts observing view model results and
 * preview results. When scrolling settles or stops, the view model validates the visible range. It
 * then emits Empty or Content results, which switch between the empty view and the list. A
 * long-press runs a short scale animation and opens PreviewFragment, whose result can toggle the
 * item's selection. The binding exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryBinding
import com.fenriro.sdk.gallery.ui.preview.PreviewArgs
import com.fenriro.sdk.gallery.ui.preview.PreviewFragment
import com.fenriro.sdk.gallery.ui.preview.PreviewResult
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

internal class GalleryFragment : SdkBaseFragment(), GalleryPage {
    companion object {
        const val EXTRA_GALLERY_ARGS = "GALLERY_ARGS"
        /**
         * Length of each half of the press animation, so a full shrink-and-restore takes about 300
         * ms.
         */
        private const val CLICK_DURATION_MS = 150L

        /**
         * The args are stored under EXTRA_GALLERY_ARGS and read back lazily by galleryArgs.
         */
        fun newInstance(args: GalleryArgs): GalleryFragment = GalleryFragment().apply {
            arguments = bundleOf(EXTRA_GALLERY_ARGS to args)
        }
    }

    private var _binding: FragmentGalleryBinding? = null
    /**
     * The `!!` throws if this is read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentGalleryBinding
        get() = _binding!!
    internal var galleryPagerCallback: GalleryPagerCallback? = null
    internal val galleryViewModel: GalleryViewModel by viewModel()

    /**
     * Relies on the adapter set by provideGalleryAdapter, so it is usable only while the view
     * exists.
     */
    private val galleryAdapter
        get() = binding.galleryRecyclerView.adapter as GalleryAdapter

    /**
     * requireArguments throws when no bundle was set, and a missing parcelable throws
     * IllegalArgumentException. NONE means the lazy value is not synchronized.
     */
    private val galleryArgs: GalleryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryArgs>(EXTRA_GALLERY_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val galleryMediaType: GalleryMediaType by lazy(LazyThreadSafetyMode.NONE) { galleryArgs.galleryMediaType }

    /**
     * The key includes the media type's string form, so gallery pages of different types sharing
     * the activity's fragment manager get separate preview results.
     */
    internal val previewRequestKey: String
        get() = "PREVIEW_REQUEST_${galleryArgs.galleryMediaType}"

    /**
     * Dependencies
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked before the host context. When neither qualifies, the
        // callback stays null and every `?.` call on it does nothing.
        galleryPagerCallback = when {
            parentFragment is GalleryPagerCallback -> parentFragment as GalleryPagerCallback
            getContext() is GalleryPagerCallback -> getContext() as GalleryPagerCallback
            getContext() == null -> {
                Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                null
            }
            else -> {
                Log.wtf(
                    javaClass.simpleName,
                    "Can not get ${GalleryPagerCallback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGalleryBinding.inflate(inflater, container, false).also {
            this._binding = it
        }

        return binding.root
    }

    /**
     * No views get inset handling here; bottom insets reach the list through onHandleLayoutChanges
     * instead.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf()

    override fun onHandleLayoutChanges(paddingBottom: Int) {

        binding.galleryRecyclerView.apply {
            // Bottom padding is set to top padding plus the given value, so top 8 and 48 give 56.
            // The old bottom padding is dropped, so repeated calls don't add up.
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingTop + paddingBottom
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same column count sets the grid span and, below, the view model's validation chunk
        // size.
        val columnsNumber = requireActivity().getColumnsNumber(R.attr.galleryColumnsNumber)
        binding.galleryRecyclerView.apply {
            layoutManager = GridLayoutManager(context, columnsNumber)
            adapter = provideGalleryAdapter()
            addOnScrollListener(galleryScrollListener)
        }

        galleryViewModel.setSizeOfValidationChunk(columnsNumber)
        observeGalleryResources()
        listenPreviewResult()
    }

    private val galleryScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starting at DRAGGING means the first IDLE or SETTLING event is not dropped by the
             * equality check below.
             */
            var state = RecyclerView.SCROLL_STATE_DRAGGING

            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                // Repeated reports of the same state are ignored. Only a change into IDLE or
                // SETTLING triggers validation, and dragging never does.
                if (state == this.state) return
                this.state = state
                when (state) {
                    RecyclerView.SCROLL_STATE_IDLE,
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
                        val positions = gridLayoutManager.run {
                            IntRange(
                                findFirstVisibleItemPosition(),
                                findLastVisibleItemPosition()
                            )
                        }
                        // An empty or not yet laid out list reports NO_POSITION, so validation is
                        // skipped.
                        if (positions.first != RecyclerView.NO_POSITION
                            && positions.last != RecyclerView.NO_POSITION
                        ) {
                            galleryViewModel.validateResources(positions)
                        }
                    }
                }
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // After state restore, every attached item is switched to show its serial number.
        invalidateState()
    }

    override fun onResume() {
        super.onResume()
        // Each time this page resumes, it tells the pager it is the current page.
        galleryPagerCallback?.setCurrentPage(this)
    }

    override fun onDestroyView() {
        // The listener is lazy and reused when the view is recreated, so it is detached here
        // together with the adapter before the binding is cleared. Its stored scroll state carries
        // over.
        binding.galleryRecyclerView.apply {
            removeOnScrollListener(galleryScrollListener)
            adapter = null
        }
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        galleryPagerCallback = null
    }

    override fun onHandleBackPressed(): Boolean {
        // Back is consumed while a preview is opening or when there is a selection to clear.
        // Returning false leaves the back press to the caller.
        return when {
            galleryViewModel.isPreviewInProgress() -> true
            galleryAdapter.hasSelection -> {
                galleryPagerCallback?.clearSelections()
                true
            }
            else -> false
        }
    }

    override fun onRequestList(selectedAlbum: Album) {
        galleryViewModel.loadMediaFromGallery(galleryArgs.mode, galleryMediaType, selectedAlbum)
    }

    override fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>) {
        galleryAdapter.updateSelection(selectedItems)
    }

    /**
     * Only VALID_FILE reaches onValid. Broken and unsupported files show a toast when a context
     * exists, and any other result is silently ignored.
     */
    private fun handleValidResource(resource: GalleryResource, onValid: (GalleryResource) -> Unit) {
        when (resource.validationResult) {
            MediaValidationResultType.VALID_FILE -> onValid(resource)
            MediaValidationResultType.BROKEN_FILE -> context?.showTopToast(
                getString(R.string.err_gallery_broken_file)
            ) ?: return
            MediaValidationResultType.UNSUPPORTED_FORMAT -> context?.showTopToast(
                getString(R.string.err_gallery_not_supported_file)
            ) ?: return
            else -> Unit
        }
    }

    /**
     * A tap toggles selection through the pager callback, and a long-press opens a preview. Both
     * go through handleValidResource first.
     */
    private fun provideGalleryAdapter(): RecyclerView.Adapter<*> {
        return GalleryAdapter(
            imageLoader = imageLoader,
            durationFormatter = durationFormatter,
            clickCallback = { resource ->
                handleValidResource(resource) { galleryPagerCallback?.changeSelection(it) }
            },
            longClickCallback = { view, resource ->
                // Ignore clicks while a preview is being opened
                if (galleryViewModel.isPreviewInProgress()) {
                    // Drops long-presses while a preview is already starting, for example a second
                    // press during the animation.
                    return@GalleryAdapter
                }

                handleValidResource(resource) {
                    // The preview is marked in progress before the animation, so the guard above
                    // holds for the whole 300 ms.
                    galleryViewModel.startPreview()

                    // Shrinks the cell to 95%, vibrates at the smallest point, restores it, then
                    // opens the preview.
                    performClickAnimation(view, 0.95f, {
                        galleryViewModel.vibrate()
                    }) {
                        val location = IntArray(2)
                        view.getLocationOnScreen(location)

                        // Request selection state and show preview
                        val isSelected = galleryPagerCallback?.isSelected(it) ?: false
                        // viewRect puts the screen position in left/top and the view's
                        // width/height in right/bottom.
                        showPreview(
                            PreviewArgs(
                                previewRequestKey,
                                isSelected,
                                it.sourceUri,
                                galleryViewModel.getMediaSize(it),
                                it is VideoGalleryResource,
                                viewRect = Rect(location[0], location[1], view.width, view.height)
                            )
                        )
                    }
                }
            }
        )
    }

    /**
     * Jumps to item 0 with zero offset. Nothing happens if the layout manager is not a
     * GridLayoutManager.
     */
    private fun scrollRecyclerViewToTop() {
        (binding.galleryRecyclerView.layoutManager as? GridLayoutManager)
            ?.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Adds the preview on the activity's fragment manager in videoCreationFragmentContainer, not
     * inside this fragment.
     */
    internal fun showPreview(args: PreviewArgs) {
        requireActivity().supportFragmentManager.addFragment(
            PreviewFragment.newInstance(args),
            "PreviewFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    private fun observeGalleryResources() {
        // nonNull skips null values. Only Empty and Content change the UI, and any other result is
        // ignored.
        galleryViewModel.galleryResources.nonNull().observe(viewLifecycleOwner) {
            when (it) {
                is GalleryViewModel.GalleryResult.Empty -> onEmptyGallery()
                is GalleryViewModel.GalleryResult.Content -> onGalleryResourcesReady(
                    it.isAlbumChanged,
                    it.picturesList
                )
                else -> Unit
            }
        }
    }

    /**
     * Hides the loader and the list, picks a title by media type and clears the description.
     */
    private fun onEmptyGallery() {
        binding.apply {
            loadingTrobber.visibility = View.GONE
            galleryRecyclerView.visibility = View.GONE
            galleryEmptyView.visibility = View.VISIBLE
            galleryEmptyTitleView.text = provideEmptyTitleText()
            galleryEmptyDescriptionView.text = ""
        }
    }

    private fun onGalleryResourcesReady(
        isAlbumChanged: Boolean,
        picturesList: List<GalleryResource>
    ) {
        binding.loadingTrobber.visibility = View.GONE

        // Selections for resources removed since the last load are cleared from the pager before
        // the new list is shown.
        galleryViewModel.removedGalleryResources
            .takeUnless { it.isEmpty() }
            ?.let { galleryPagerCallback?.clearSelections(it) }

        // The scroll runs in the commit callback, after the diff is applied, so a new album opens
        // at the top. Updates to the same album keep the scroll position.
        galleryAdapter.submitList(picturesList) {
            if (isAlbumChanged) scrollRecyclerViewToTop()
        }
        binding.apply {
            galleryRecyclerView.visibility = View.VISIBLE
            galleryEmptyView.visibility = View.GONE
        }
    }

    private fun listenPreviewResult() {
        // Registered on the activity's fragment manager, matching where showPreview adds the
        // preview, and scoped to this view's lifecycle.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            previewRequestKey,
            viewLifecycleOwner
        ) { _, bundle ->
            bundle.getParcelable<PreviewResult>("KEY_PREVIEW_RESULT")
                ?.let {
                    // The resource is found by URI among all loaded resources and its selection
                    // toggled. If it is no longer loaded, nothing changes.
                    if (it.selectionChanged) {
                        galleryViewModel.allGalleryResources
                            .find { gr -> gr.sourceUri == it.uri }
                            ?.let { resource -> galleryPagerCallback?.changeSelection(resource) }
                    }
                }
        }
    }

    /**
     * Two chained animations: scale down to `scale`, then back to 1.
     */
    private fun performClickAnimation(
        view: View,
        scale: Float,
        doInTheMiddle: () -> Unit,
        doOnEnd: () -> Unit
    ) {
        view.animate()
            .apply {
                duration = CLICK_DURATION_MS
                scaleX(scale)
                scaleY(scale)

                // ViewPropertyAnimator runs end actions only when the animation ends normally, not
                // when it is cancelled.
                withEndAction {
                    doInTheMiddle()
                    view.animate()
                        .apply {
                            duration = CLICK_DURATION_MS
                            scaleX(1f)
                            scaleY(1f)

                            withEndAction {
                                doOnEnd()
                            }
                        }
                }
            }
    }

    private fun invalidateState() {
        showSerialNumbers()
    }

    /**
     * Set serial number to visible state
     */
    private fun showSerialNumbers() {
        // Set state
        galleryAdapter.serialNumberVisible = true

        // Request visible items
        val layoutManager = binding.galleryRecyclerView.layoutManager as LinearLayoutManager
        // Walks only attached children. Those outside the first..last visible range switch without
        // animation, and the rest animate.
        for (i in 0 until binding.galleryRecyclerView.childCount) {
            val child = binding.galleryRecyclerView.getChildAt(i) ?: continue
            val holder = binding.galleryRecyclerView.getChildViewHolder(child) as? GalleryAdapter.ViewHolder
                ?: continue
            val childPosition = layoutManager.getPosition(child)
            val isPartiallyVisible = !(
                    childPosition in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()
                    )

            holder.setSerialNumberVisibility(
                visible = true,
                skipAnimation = isPartiallyVisible
            )
        }
    }

    /**
     * VIDEO and IMAGE each have their own empty text, and any other type gets the generic media
     * text.
     */
    private fun provideEmptyTitleText(): String {
        return when (galleryArgs.galleryMediaType) {
            GalleryMediaType.VIDEO -> getString(R.string.gallery_empty_video_list)
            GalleryMediaType.IMAGE -> getString(R.string.gallery_empty_image_list)
            else -> getString(R.string.gallery_empty_media_list)
        }
    }
}
