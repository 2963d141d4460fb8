/*
 * Shows a bottom-sheet grid of stickers that the user can search, page through and pick one from.
 * When the dialog is shown, the sheet is sized to a fraction of the screen height and the grid,
 * search field and retry button are wired up, so initView relies on the binding already inflated
 * in onCreateView. Search text, retries and scrolling ask EditorStickersViewModel for data, and
 * its LiveData results go to the adapter or to the error views. Picking an item sends its
 * parameters to the handler found in onAttach and dismisses the sheet. Keyboard insets move the
 * content up and down.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.databinding.FragmentEditorStickersBinding
import com.fenriro.sdk.veui.ext.inputMethodManager
import com.fenriro.sdk.veui.ext.setHeight
import com.fenriro.sdk.veui.ext.updateBottomMarginWithAnimation
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.RecyclerViewOffsetGridDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class EditorStickersDialog : BottomSheetDialogFragment() {

    private var _binding: FragmentEditorStickersBinding? = null
    private val binding: FragmentEditorStickersBinding
        get() = _binding!!

    /**
     * Resolved on first use, which is the adapter's creation in initView, and it receives the
     * activity's base context as a Koin parameter.
     */
    private val imageLoader: ImageLoader by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        parametersOf(requireActivity().baseContext)
    }
    private val editorConfig: EditorConfig by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val viewModel: EditorStickersViewModel by viewModel()
    private var dialogBehavior: BottomSheetBehavior<View>? = null
    var stickerChangeHandler: OnStickerEffectChangeHandler? = null
    /**
     * Lets only the first error be shown until clearErrors resets it, which happens on new data, a
     * new query or a retry.
     */
    private var isErrorAlreadyShown = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked before the host context. If neither implements the
        // callback, the handler stays null and a picked sticker is dropped, though the sheet is
        // still dismissed.
        stickerChangeHandler = if (parentFragment is OnStickerEffectChangeHandler) {
            parentFragment as OnStickerEffectChangeHandler
        } else if (getContext() is OnStickerEffectChangeHandler) {
            getContext() as OnStickerEffectChangeHandler
        } else {
            Log.wtf(
                this::class.java.simpleName,
                if (getContext() == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${OnStickerEffectChangeHandler::class.java.simpleName} callback"
                }
            )
            null
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener { dialogInterface ->
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                    // For example, a 2000 px tall display gives 2000 * 0.9 = 1800 px, used both as
                    // the sheet height and as its peek height.
                    val dialogHeight =
                        (resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                    it.setHeight(dialogHeight)
                    dialogBehavior = BottomSheetBehavior.from(it).also { bs ->
                        bs.peekHeight = dialogHeight
                    }
                }
                initView()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentEditorStickersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout listener forces insets to be re-dispatched on every layout, so the keyboard
        // listener below keeps seeing current values. Both listeners are removed in onDestroyView.
        view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(onApplyInsetsListener)
        observeData()
    }

    override fun onDestroyView() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        super.onDestroyView()
        // Cleared after super; any later access through binding throws.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        stickerChangeHandler = null
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Force WindowInsets update
        activity?.window?.decorView?.requestApplyInsets()
    }

    private val onApplyInsetsListener = object : View.OnApplyWindowInsetsListener {
        // Kept so repeated dispatches with an unchanged keyboard height, triggered by each layout
        // pass, don't restart the margin animation.
        private var previousKeyboardHeight = 0

        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // Keyboard height is the system bottom inset minus the stable one. For example, 900 -
            // 120 gives 780 px when the keyboard is open, and 120 - 120 gives 0 when it is closed,
            // which drops the margin back to zero.
            val imeHeight =
                insets.systemWindowInsetBottom - insets.stableInsetBottom

            if (previousKeyboardHeight == imeHeight) {
                return insets
            }
            previousKeyboardHeight = imeHeight

            binding.editorStickersContentParentView.updateBottomMarginWithAnimation(imeHeight)
            return insets
        }
    }

    /**
     * NONE mode assumes access from the main thread only. A null parameter set still dismisses the
     * sheet, without notifying the handler.
     */
    private val stickersAdapter: EditorStickersAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        EditorStickersAdapter(imageLoader) { effectCreationParams ->
            effectCreationParams?.let { stickerChangeHandler?.onStickerEffectAdded(it) }
            this@EditorStickersDialog.dismiss()
        }
    }

    private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only GridLayoutManager is handled, which is what initView installs.
            val layoutManager = recyclerView.layoutManager ?: return
            val lastVisiblePosition = when (layoutManager) {
                is GridLayoutManager -> {
                    layoutManager.findLastVisibleItemPosition()
                }
                else -> throw UnsupportedOperationException()
            }
            // Called on every scroll callback with the current query text and the last visible
            // index, even for small moves.
            viewModel.loadMoreStickers(binding.editorStickersSearch.text, lastVisiblePosition)
        }
    }

    private fun initView() {
        binding.editorStickersRv.apply {
            val margin = context.resources.getDimensionPixelSize(R.dimen.editor_sticker_margin)
            val screenSidePadding =
                context.resources.getDimensionPixelSize(R.dimen.editor_sticker_screen_padding)
            // For example, a 1080 px wide screen with an 8 px margin and 16 px padding gives (1080
            // - 8*4 - 16*2) / 4 = 254 px per item.
            val itemSize = calculateItemSize(GRID_SPAN_COUNT, margin, screenSidePadding)
            stickersAdapter.itemSize = itemSize
            adapter = stickersAdapter
            val layoutManager = GridLayoutManager(context, GRID_SPAN_COUNT).also {
                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Items of view type 3 take the whole row
                        val isLoaderPosition =
                            stickersAdapter.getItemViewType(position) == 3
                        // Returning the full span count, 4, makes the item fill its row, while
                        // every other item takes a single cell.
                        return if (isLoaderPosition) it.spanCount else 1
                    }
                }
            }
            this.layoutManager = layoutManager
            addOnScrollListener(recyclerViewScrollListener)
            addItemDecoration(
                RecyclerViewOffsetGridDecoration(
                    Offset(margin, margin, margin, margin)
                )
            )
            // With no item animator, lists from submitList replace the shown items without change
            // animations.
            itemAnimator = null
        }

        // Runs with the query after the 300 ms delay given to the search view. The list is emptied
        // and errors cleared first, so old results and messages don't remain while the new load
        // runs.
        binding.editorStickersSearch.setTextListener(SEARCH_QUERY_DELAY_MS) {
            stickersAdapter.submitList(listOf())
            clearErrors()
            viewModel.loadStickers(it)
        }
        binding.editorStickersSearch.setOnDoneActionListener {
            context?.inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
            true
        }
        binding.editorStickersNoConnection.noConnectionRetryButton.setOnClickListener {
            clearErrors()
            // A retry repeats the load for whatever query is currently in the search field.
            viewModel.loadStickers(binding.editorStickersSearch.text)
        }
    }

    /**
     * Divides the screen width, minus one margin per column and padding on both sides, evenly
     * between the columns.
     */
    private fun calculateItemSize(spanCount: Int, margin: Int, padding: Int): Int {
        val displayWidth = resources.displayMetrics.widthPixels
        return (displayWidth - margin * spanCount - padding * 2) / spanCount
    }

    private fun observeData() {
        viewModel.stickersData.nonNull().observe(viewLifecycleOwner) {
            // Each delivered list also hides the error views and allows the next error to be
            // shown.
            stickersAdapter.submitList(it)
            clearErrors()
        }

        viewModel.exceptionData.nonNull().observe(viewLifecycleOwner) { exception ->
            if (isErrorAlreadyShown) {
                return@observe
            }
            isErrorAlreadyShown = true
            // Connection and availability failures use the no-connection overlay, a failed page
            // load uses a snackbar so the current list stays visible, and an empty result uses the
            // no-stickers text.
            when (exception!!) {
                is StickerLoadingException.NoDataSourceConnection -> {
                    showInternetError()
                }

                is StickerLoadingException.DataSourceUnavailable -> {
                    showServerError()
                }

                is StickerLoadingException.LoadMore -> {
                    showLoadMoreError()
                }

                is StickerLoadingException.NotFound -> {
                    showEmptyListError()
                }
            }
        }
    }

    private fun showInternetError() {
        binding.editorStickersNoConnection.root.isVisible = true
    }

    private fun showServerError() {
        binding.editorStickersNoConnection.root.isVisible = true
    }

    private fun showLoadMoreError() {
        showSnackbar(binding.stickersParentView, R.string.err_editor_network_connection_failure)
    }

    private fun showEmptyListError() {
        binding.editorStickersNoStickers.isVisible = true
        // If the configured key still equals this fixed placeholder text, the empty-list message
        // is replaced with the stickers_no_key text.
        if (editorConfig.stickersApiKey == "<-- Paste Giphy key here to load gif images -->") {
            binding.editorStickersNoStickers.text = getString(R.string.stickers_no_key)
        }
    }

    private fun clearErrors() {
        listOf(binding.editorStickersNoConnection.root, binding.editorStickersNoStickers).map {
            it.isGone = true
        }
        // Allows the next exception from the view model to be displayed.
        isErrorAlreadyShown = false
    }

    companion object {
        const val TAG = "EditorStickersDialog"
        private const val SEARCH_QUERY_DELAY_MS = 300L
        private const val GRID_SPAN_COUNT = 4
        /**
         * The share of the display height used for the sheet, applied in onCreateDialog.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.9

        fun newInstance(): EditorStickersDialog {
            return EditorStickersDialog()
        }
    }
}
