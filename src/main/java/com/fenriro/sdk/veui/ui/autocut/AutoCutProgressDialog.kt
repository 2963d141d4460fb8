/*
 * Shows the progress of an auto cut operation in a dialog driven by downloadingDialogState, which
 * comes from a view model shared with the host activity. Cancel and back events go to a Callback,
 * which onAttach resolves from the parent fragment or the host context. The flag read in onCreate
 * decides two things: whether the cancel button is shown, and whether a back press also reports
 * onBackClicked. Started resets the bar to 0, Progress updates it, and Close dismisses the dialog.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutProgressDialogBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AutoCutProgressDialog : DialogFragment() {

    private val viewModel by sharedViewModel<AutoCutViewModel>()

    private var _binding: FragmentAutocutProgressDialogBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private var isOpenedFromEditor = false
    private var callback: Callback? = null

    private fun setProgress(progress: Int) {
        with(binding) {
            // The same integer feeds both the text and the bar, so 42 gives the number_percent
            // string with 42 and a bar at 42.
            progressNumber.text = getString(R.string.number_percent, progress)
            progressBar.progress = progress
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context, so it wins when both implement
        // Callback. If neither does, a log entry is written and callback stays null, which turns
        // every later callback call into a no-op.
        callback = if (parentFragment is Callback) {
            parentFragment as Callback
        } else if (this.context is Callback) {
            this.context as Callback
        } else {
            Log.wtf(
                javaClass.simpleName,
                this.context?.run { "Can not get ${Callback::class.java.simpleName} callback" }
                    ?: "Fragment not attached to host"
            )
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle counts as not opened from the editor.
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireActivity(), theme) {
            // Back always reports a cancel, and when the dialog was opened from the editor it also
            // reports back so the host can leave too.
            override fun onBackPressed() {
                dismiss()
                callback?.onLoadingCancel()
                if (isOpenedFromEditor) {
                    callback?.onBackClicked()
                }
            }
        }.apply {
            // Touches outside never close the dialog, so only back, the cancel button or a Close
            // state end it.
            setCanceledOnTouchOutside(false)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawableResource(R.drawable.progress_dialog_background)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentAutocutProgressDialogBinding.inflate(inflater).run {
        _binding = this
        root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs on every view teardown, so dismissal through the cancel button or a Close
        // state also reports onLoadingCancel.
        callback?.onLoadingCancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cancelButton.apply {
            // Hidden when the dialog was opened from the editor, which leaves back as the only
            // manual way out.
            isVisible = !isOpenedFromEditor
            setOneFirePerIntervalClickListener {
                dismiss()
            }
        }

        viewModel.downloadingDialogState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DownloadingDialogState.Progress -> setProgress(state.progress)
                is DownloadingDialogState.Close -> dismiss()
                is DownloadingDialogState.Started -> setProgress(0)
            }
        }
    }

    interface Callback {

        fun onLoadingCancel()

        fun onBackClicked()
    }

    companion object {
        const val TAG = "AutoCutProgressDialog"

        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"

        /**
         * The flag travels in arguments, so onCreate can read it again after the fragment is
         * recreated.
         */
        fun newInstance(isOpenFromEditor: Boolean) = AutoCutProgressDialog().apply {
            arguments = bundleOf(ARG_OPEN_FROM_EDITOR to isOpenFromEditor)
        }
    }
}
