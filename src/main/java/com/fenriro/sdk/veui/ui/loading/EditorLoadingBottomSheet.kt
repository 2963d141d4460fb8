/*
 * Shows a bottom sheet with a title, a description, a progress bar and a cancel button for a given
 * LoadingType, which the user cannot dismiss. The type travels in the fragment arguments through
 * newInstance and is read lazily when the dialog and views are built. The view binding exists only
 * between onCreateView and onDestroyView, so publishProgress tolerates calls outside that window.
 * The cancel button and the back press run doOnCancel, which the caller sets before showing.
 */
package com.fenriro.sdk.veui.ui.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.google.android.material.R as MaterialR
import com.fenriro.sdk.core.ui.ext.getFloatFromAttr
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentLoadingBinding
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.ext.setAnimatedProgress
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.util.Log

internal class EditorLoadingBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set by the caller before the sheet is shown; the default does nothing.
     */
    var doOnCancel: () -> Unit = {}

    private val notHandledProgress = mutableListOf<Int>()
    private var _binding: FragmentLoadingBinding? = null
    private val binding: FragmentLoadingBinding
        get() = _binding!!

    /**
     * Throws if the fragment was created without the newInstance arguments; NONE skips locking,
     * and the value is read only from dialog and view lifecycle callbacks.
     */
    private val loadingType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(PARAM_LOADING_TYPE_KEY) as LoadingType
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            // Since super is not called, back never dismisses the sheet itself; it only forwards
            // to doOnCancel, except for EXPORT_DRAFT.
            override fun onBackPressed() {
                if (loadingType != LoadingType.EXPORT_DRAFT) doOnCancel()
            }
        }
        // The dim amount comes from the theme attribute and falls back to 0, which means no
        // dimming.
        val blurEffect = requireContext().getFloatFromAttr(R.attr.loadingScreenShadowDegree, 0f)
        dialog.window?.setDimAmount(blurEffect)
        dialog.setCanceledOnTouchOutside(false)
        // Together with outside touches being disabled, this means only the owner's dismiss call
        // closes the sheet.
        isCancelable = false

        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(MaterialR.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                // Peek height equals the laid-out sheet height, so the collapsed state shows all
                // of the content.
                bottomSheetBehavior.setPeekHeight(bottomSheet.measuredHeight)
            }
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentLoadingBinding.inflate(inflater, container, false)
        .also { _binding = it }
        .root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    fun publishProgress(progress: Int) {
        try {
            val r = progress
            binding.loadingScreenProgressView.setAnimatedProgress(r, true)
        } catch (e: NullPointerException) {
            Log.w(TAG, "Binding destroyed", e)
        }
    }

    private fun initViews() {
        binding.apply {
            loadingScreenTitleView.setText(getString(loadingType.titleResId))
            loadingScreenDescriptionView.setText(getString(loadingType.descriptionResId))
            loadingScreenCancelButton.setOneFirePerIntervalClickListener { doOnCancel() }
            notHandledProgress.forEach {
                loadingScreenProgressView.setAnimatedProgress(it, true)
            }
            // An export cannot be cancelled, and its bar runs indeterminate instead of showing a
            // value.
            if (loadingType == LoadingType.EXPORT_DRAFT) {
                loadingScreenCancelButton.isVisible = false
                loadingScreenProgressView.isIndeterminate = true
            }
        }
    }

    companion object {
        const val TAG = "EditorLoadingScreen"
        private const val PARAM_LOADING_TYPE_KEY = "PARAM_LOADING_TYPE_KEY"

        fun newInstance(
            loadingType: LoadingType,
        ): EditorLoadingBottomSheet {
            // Stored as a Serializable and cast back in loadingType.
            val args = bundleOf(PARAM_LOADING_TYPE_KEY to loadingType)
            return EditorLoadingBottomSheet().apply {
                arguments = args
            }
        }
    }
}
