/*
 * Bottom sheet that lets the user pick an interaction type for the video, with the shared
 * EditorViewModel's config deciding which types appear and whether the grid is shown at all.
 * onCreateView inflates the binding, and onViewCreated wires the close button and grid through
 * initView, then sizes the sheet once it is shown. Tapping a grid item sends the type to the view
 * model and dismisses the sheet, while the close button and cancel reset the editor fragment's
 * state first.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.recyclerview.widget.GridLayoutManager
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionsBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.ext.editorFragment
import com.fenriro.sdk.veui.ext.setHeight
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.RecyclerViewOffsetGridDecoration
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Bottom sheet dialog that contains entry points for interaction effects. Clicking an entry
 * point applies the corresponding interaction effect and closes the dialog.
 */
class EditorInteractionsDialog : BottomSheetDialogFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so applying an effect here reaches
     * the same editor state the editor screen observes.
     */
    internal val editorViewModel by sharedViewModel<EditorViewModel>()
    private var dialogBehavior: BottomSheetBehavior<View>? = null

    /**
     * Width of one cell in the two-column grid: screen width minus both item margins and both view
     * margins, halved with integer division; e.g. width 1080, itemMargin 8, viewMargin 16 gives
     * (1080-16-32)/2 = 516.
     */
    private fun calculateItemSize(@Dimension itemMargin: Int, @Dimension viewMargin: Int) =
        (resources.displayMetrics.widthPixels - itemMargin * 2 - viewMargin * 2) / 2

    private val blockMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_entry_point_block_margin)
    }

    private val itemMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_list_item_margin)
    }
    private val viewMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_horizontal)
    }

    /**
     * Sums the measured heights of the title, the description and optionally the grid, plus fixed
     * paddings. It must run after layout, which is why it is called from the show listener, or
     * measured heights read as zero.
     */
    private fun calculatePerceivedHeight(): Int {
        var perceivedHeight =
            binding.editorInteractionsTitle.measuredHeight + binding.editorInteractionsDesc.measuredHeight
        perceivedHeight += resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_top)
        perceivedHeight += resources.getDimensionPixelSize(R.dimen.interaction_small_padding)
        perceivedHeight += resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_bottom)

        if (editorViewModel.editorConfig.editorSupportsInteractionEffects) {
            perceivedHeight += binding.editorInteractionsRecyclerView.measuredHeight + blockMargin
        }

        return perceivedHeight
    }

    /**
     * Built on first access, so the config is read at that moment; the order of the checks fixes
     * the grid order, and if no type is supported the grid is empty.
     */
    private val interactionsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val interactions =
            mutableListOf<InteractionOnVideoType>().apply {
                if (editorViewModel.editorConfig.supportsInteractionPoll) {
                    add(InteractionOnVideoType.POLL)
                }
                if (editorViewModel.editorConfig.supportsInteractionInterest) {
                    add(InteractionOnVideoType.INTEREST)
                }
                if (editorViewModel.editorConfig.supportsInteractionQuiz) {
                    add(InteractionOnVideoType.QUIZ)
                }
                if (editorViewModel.editorConfig.supportsInteractionQuestion) {
                    add(InteractionOnVideoType.QUESTION)
                }
            }
        EditorInteractionsAdapter(itemSize = calculateItemSize(itemMargin, viewMargin), interactionsList = interactions) {
            editorViewModel.applyInteractionEffect(it)
            // Dismisses without resetting editor state, unlike the close button and cancel paths.
            dismiss()
        }
    }

    private var _binding: FragmentEditorInteractionsBinding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView.
     */
    private val binding: FragmentEditorInteractionsBinding
        get() = _binding!!

    private fun closeWithEditorReset() {
        requireActivity().supportFragmentManager.editorFragment?.resetState()
        dismiss()
    }

    private fun initView() {
        with(binding) {
            editorInteractionsCloseBtn.setOnClickListener {
                closeWithEditorReset()
            }

            with(editorInteractionsRecyclerView) {
                visibility =
                    if (editorViewModel.editorConfig.editorSupportsInteractionEffects) View.VISIBLE else View.GONE

                // The decoration, layout manager and adapter are attached only when the grid is
                // shown.
                if (visibility == View.VISIBLE) {
                    addItemDecoration(
                        RecyclerViewOffsetGridDecoration(Offset(itemMargin, itemMargin, itemMargin, itemMargin))
                    )
                    layoutManager = GridLayoutManager(context, GRID_SPAN_COUNT)
                    adapter = interactionsAdapter
                }
            }
        }
    }

    /**
     * A back press or a tap outside the sheet also resets the editor before the normal cancel
     * handling runs.
     */
    override fun onCancel(dialog: DialogInterface) {
        requireActivity().supportFragmentManager.editorFragment?.resetState()
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentEditorInteractionsBinding.inflate(inflater, container, false).apply {
        _binding = this
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When there is no dialog, initView and the height setup are both skipped.
        dialog?.also { dialog ->
            initView()

            dialog.setOnShowListener {
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.also { bottomSheet ->
                    val perceivedHeight = calculatePerceivedHeight()

                    // Height and peek height both equal the computed content height, so the
                    // collapsed state already shows all of the content.
                    bottomSheet.setHeight(perceivedHeight)

                    dialogBehavior = BottomSheetBehavior.from(bottomSheet).apply {
                        peekHeight = perceivedHeight
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "EditorInteractionsDialog"

        /**
         * Two columns, matching the halving in calculateItemSize.
         */
        private const val GRID_SPAN_COUNT = 2

        fun newInstance() = EditorInteractionsDialog()
    }
}
