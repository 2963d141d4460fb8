/*
 * Shows a bottom sheet that lists the playable captions so the user can pick, preview and apply
 * caption edits through the activity-scoped ObjectEffectEditorViewModel. onViewCreated sizes the
 * sheet and locks it open, then wires the buttons and starts observing. The binding exists only
 * between onCreateView and onDestroyView. Both buttons refresh the playable editing segment before
 * dismissing, and Apply also passes the adapter's caption labels to the view model.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import app.resource.DimenResources
import com.google.android.material.R as MaterialR
import app.jallalio.ui.CaptionsEditAdapter
import app.ui.binding.CaptionsSelectionBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import objecteditor.ObjectEffectEditorViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class CaptionsSelectionDialog : BottomSheetDialogFragment() {

    private var binding: CaptionsSelectionBinding? = null
    /**
     * Scoped to the hosting activity, so this sheet shares editing state with whatever opened it.
     */
    private val viewModel by activityViewModel<ObjectEffectEditorViewModel>()
    /**
     * Selecting a row seeks to that caption before marking it selected, so playback is positioned
     * when the selection change arrives.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsEditAdapter(
            selectItem = {
                viewModel.seekToEditingCaption(it.captionsData)
                viewModel.selectCaption(it.captionsData)
            },
            playCaption = {
                viewModel.toggleEditingCaptionPlayback()
            }
        )
    }
    /**
     * Stays true until the first caption list arrives, so later list updates don't jump the scroll
     * position.
     */
    private var scrollPending = true

    private fun initViews() {
        val sheetBinding = requireBinding()
        sheetBinding.root.updateLayoutParams { height = getSheetHeight() }
        sheetBinding.captionsRecyclerView.setAdapter(adapter)

        sheetBinding.captionsCloseBtn.setOnClickListener {
            viewModel.updatePlayableEditingSegment()
            dialog?.dismiss()
        }
        sheetBinding.captionsApplyBtn.setOnClickListener {
            viewModel.updatePlayableEditingSegment()
            viewModel.applyCaptionChanges(adapter.captionLabels)
            dialog?.dismiss()
        }
    }

    private fun observeData() {
        viewModel.getPlayableCaptions().observe(viewLifecycleOwner) {
            adapter.submitList(it)
            if (scrollPending) {
                scrollPending = false
                // If the playable segment has no value yet, the first delivery still clears the
                // flag and no scroll happens.
                viewModel.getPlayableSegment().value?.position?.let { position ->
                    requireBinding().captionsRecyclerView.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Full screen height in pixels minus a fixed offset; for example, 2400 minus 200 gives a
     * 2200-pixel sheet.
     */
    private fun getSheetHeight(): Int {
        val offset = resources.getDimension(DimenResources.sheetOffset).toInt()
        val height = Resources.getSystem().displayMetrics.heightPixels
        return height - offset
    }

    /**
     * Throws if called before onCreateView or after onDestroyView, because binding is null outside
     * that span.
     */
    private fun requireBinding(): CaptionsSelectionBinding = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = CaptionsSelectionBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Runs on every teardown of the view, including dismissal from either button, so the
        // editing caption never outlives the sheet.
        viewModel.clearEditingCaption()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the dim so the video behind the sheet stays visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        dialog?.let {
            val bottomSheet = it.findViewById<View>(MaterialR.id.design_bottom_sheet) as FrameLayout
            val sheet = BottomSheetBehavior.from(bottomSheet)
            sheet.peekHeight = getSheetHeight()
            // Peek height equals the sheet height, so collapsed is fully open; with hiding
            // disabled, the sheet can't be swiped away.
            sheet.state = BottomSheetBehavior.STATE_COLLAPSED
            sheet.isHideable = false
        }
        initViews()
        observeData()
    }

    companion object {
        fun newInstance(): CaptionsSelectionDialog {
            return CaptionsSelectionDialog()
        }
    }
}
