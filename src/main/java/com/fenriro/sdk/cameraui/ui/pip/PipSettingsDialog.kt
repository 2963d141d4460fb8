/*
 * Bottom sheet that lists picture-in-picture layouts and the actions of the checked layout, both
 * fed from a CameraViewModel shared with the host. Taps on a layout go to selectPipSettings, and
 * every emission of pipLayoutSettingsData resubmits both lists. The action adapter needs the
 * inflated binding to size itself, so it must not be touched before onCreateView. Destroying the
 * view resets the view model state.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import com.fenriro.sdk.cameraui.databinding.FragmentPipSettingsBinding
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.ui.ext.nonNull
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PipSettingsDialog : BottomSheetDialogFragment() {

    private val cameraViewModel by sharedViewModel<CameraViewModel>()
    private val layoutAdapter = PipLayoutAdapter { cameraViewModel.selectPipSettings(it) }
    /**
     * Lazy so allowedActionsWidth, which reads the binding, is first computed when initView
     * attaches this adapter after inflation.
     */
    private val actionAdapter by lazy {
        PipActionAdapter(allowedActionsWidth, cameraViewModel::handlePipAction)
    }
    private var _binding: FragmentPipSettingsBinding? = null
    private val binding: FragmentPipSettingsBinding get() = _binding!!

    // Screen width without the horizontal margins of the actions list
    private val allowedActionsWidth by lazy {
        val dm = resources.displayMetrics
        // For example, 1080 px wide with 16 px margins on each side gives 1048 px.
        dm.widthPixels - binding.pipSettingActionsRecyclerView.marginStart -
            binding.pipSettingActionsRecyclerView.marginEnd
    }

    private fun initView() {
        with(binding) {
            pipSettingActionsRecyclerView.adapter = actionAdapter
            pipSettingActionsRecyclerView.itemAnimator = null
            pipSettingLayoutRecyclerView.adapter = layoutAdapter
            pipSettingLayoutRecyclerView.itemAnimator = null
        }
    }

    private fun observeData() {
        cameraViewModel.pipLayoutSettingsData.nonNull().observe(viewLifecycleOwner) { data ->
            val selected = data.firstOrNull { it.checked }
            // With no checked item, or one without data, the actions list is cleared rather than
            // left showing stale actions.
            selected?.data?.getAvailableActions()?.toList()?.let {
                actionAdapter.submitList(it)
            } ?: actionAdapter.submitList(emptyList())
            layoutAdapter.submitList(data.toList())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPipSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This also runs when the view is rebuilt on a configuration change.
        cameraViewModel.resetState()
        // After this, reading binding throws until onCreateView inflates again.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeData()
    }

    companion object {
        const val TAG = "PipSettingsDialog"
        fun newInstance() = PipSettingsDialog()
    }
}
