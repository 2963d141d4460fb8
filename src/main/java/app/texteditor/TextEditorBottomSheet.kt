/*
 * Shows a bottom sheet for picking a text style: a row of style groups above a three-column grid
 * of styles, both fed by LiveData from a shared view model. Tapping a group or a style passes the
 * choice to the view model. Tapping a style also applies it at once and reports the resulting
 * effect to the handler resolved in onAttach. Confirm and back press report the view model's
 * current effect and then dismiss, while close only dismisses. Touches on the background outside
 * the content container are re-dispatched to the host activity.
 */
package app.texteditor

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.CaptionsViewBinding
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import objecteditor.ObjectEffectEditorViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TextEditorBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * Argument keys read back by the lazy height properties; newInstance is the only shown
         * place that writes them.
         */
        private const val KEY_PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val KEY_MAX_HEIGHT = "MAX_HEIGHT"

        fun newInstance(
            peekHeight: Int,
            maxHeight: Int,
        ) = TextEditorBottomSheet().apply {
            arguments = bundleOf(
                KEY_PEEK_HEIGHT to peekHeight,
                KEY_MAX_HEIGHT to maxHeight
            )
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so no views are held past the view
     * lifecycle; getBinding throws outside that window.
     */
    private var binding: CaptionsViewBinding? = null
    /**
     * Resolved in onAttach and cleared in onDetach; when no handler is found it stays null and
     * effect changes are not reported anywhere.
     */
    private var effectChangeHandler: OnTextEffectChangeHandler? = null
    private val viewModel: ObjectEffectEditorViewModel by sharedViewModel()

    private val groupAdapter = TextStyleAdapter {
        viewModel.selectTextStyleGroup(it.data)
    }

    /**
     * The item is first marked selected in the view model; applyTextStyle may return null, and
     * then no callback fires.
     */
    private val typeAdapter = TextTypeAdapter {
        viewModel.selectTextStyleItem(it)

        viewModel.applyTextStyle(it.data.id)?.let { effect ->
            effectChangeHandler?.onTextEditorEffectChanged(effect)
        }
    }

    /**
     * NONE is used because the value is read only on the main thread from lifecycle callbacks;
     * requireArguments throws if the sheet was not built through newInstance.
     */
    private val peekHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(KEY_PEEK_HEIGHT)
    }

    private val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(KEY_MAX_HEIGHT)
    }

    /**
     * Recomputed on every read; if the activity or its window is gone, the rect stays empty and
     * the value is 0.
     */
    private val visibleTop: Int
        get() {
            val visibleRect = Rect()
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(visibleRect)
            return visibleRect.top
        }

    private fun getBinding(): CaptionsViewBinding = requireNotNull(binding)

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        applySelection()
    }

    private fun initViews() {
        with(getBinding()) {
            dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
                BottomSheetBehavior.from(this).apply {
                    // The behavior's peek height takes maxHeight, not peekHeight, so the sheet
                    // rests at its full height; the smaller peekHeight sizes only the inner
                    // container below.
                    peekHeight = this@TextEditorBottomSheet.maxHeight
                }
            }

            (rootView.layoutParams as ViewGroup.LayoutParams).also {
                it.height = maxHeight
                rootView.layoutParams = it
            }

            (container.layoutParams as ViewGroup.LayoutParams).also {
                it.height = peekHeight
                container.layoutParams = it
            }

            // consume all touches on the container
            container.setOnTouchListener { _, _ -> true }

            // pass touches on the background to the activity, shifted by the visible frame top
            rootView.setMotionEventListener {
                // For example, a touch at y=100 with a visible top of 24 reaches the activity at
                // y=124.
                it.setLocation(it.x, it.y + visibleTop)
                requireActivity().dispatchTouchEvent(it)
            }

            with(listView) {
                adapter = groupAdapter
            }

            // Styles list
            with(thumbnailList) {
                layoutManager = GridLayoutManager(requireContext(), 3)
                adapter = typeAdapter
            }


            actionIcon.setOnClickListener(::onCloseClicked)
            iconView.setOnClickListener(::onConfirmClicked)
        }
    }

    private fun observeData() {
        with(viewModel) {
            getTextStyleGroupItems().observe(viewLifecycleOwner) {
                groupAdapter.submitList(it)
            }

            getTextStyleItems().observe(viewLifecycleOwner) {
                typeAdapter.submitList(it)
            }
        }
    }

    private fun applySelection() {
        // Reports whatever effect the view model holds right now; with none, the sheet still
        // dismisses without a callback.
        viewModel.currentTextEffect?.let { effect ->
            effectChangeHandler?.onTextEditorEffectChanged(effect)
        }

        dismiss()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the host context when both implement the
        // handler.
        effectChangeHandler = when {
            parentFragment is OnTextEffectChangeHandler ->
                parentFragment as OnTextEffectChangeHandler
            this.context is OnTextEffectChangeHandler ->
                this.context as OnTextEffectChangeHandler
            else -> {
                if (this.context == null)
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                else
                    Log.wtf(
                        javaClass.simpleName,
                        "Can not get ${OnTextEffectChangeHandler::class.java.simpleName} callback"
                    )
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // Back press goes through applySelection, so it confirms the current effect instead of
        // merely cancelling.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                applySelection()
            }
        }.apply {
            setOnShowListener {
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
                    // Collapsed at maxHeight and not hideable, so dragging down cannot hide the
                    // sheet, and touching outside does not cancel it.
                    with(BottomSheetBehavior.from(this)) {
                        peekHeight = this@TextEditorBottomSheet.maxHeight
                        state = BottomSheetBehavior.STATE_COLLAPSED
                        isHideable = false
                    }
                    setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CaptionsViewBinding.inflate(inflater, container, false)
        return getBinding().rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        effectChangeHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the dim so the activity behind, which receives the forwarded touches, stays
        // fully visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        initViews()
        observeData()
    }
}
