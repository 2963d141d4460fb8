/*
 * Shows a one-button alert whose message, button title and callbacks are set through its public
 * properties before it is displayed. onCreateView inflates the binding, onViewCreated copies the
 * text into it and wires the button, and onDestroyView clears it. The button runs
 * allowButtonAction and then dismisses, while back dismisses first and then runs actionOnBack.
 */
package com.fenriro.sdk.core.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

import com.fenriro.sdk.core.ui.databinding.FragmentDialogInfoAlertBinding
import com.fenriro.sdk.core.ui.ext.setupAlertDialogWindow

class InfoAlertDialogFragment : DialogFragment() {

    private var _binding: FragmentDialogInfoAlertBinding? = null
    /**
     * Throws if read outside the span between onCreateView and onDestroyView.
     */
    private val binding: FragmentDialogInfoAlertBinding get() = _binding!!

    var message = ""
    var allowButtonTitle = ""
    var allowButtonAction: () -> Unit = {}
    var canceledOnTouchOutside = true
    var actionOnBack: () -> Unit = {}

    private fun initViews() {
        binding.alertDescriptionText.setText(message)
        binding.allowButton.setText(allowButtonTitle)

        binding.allowButton.setOnClickListener {
            allowButtonAction()
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back is overridden so it still dismisses and then runs actionOnBack, since isCancelable
        // is set to false below.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
                actionOnBack()
            }
        }.apply {
            setCanceledOnTouchOutside(canceledOnTouchOutside)
            window?.setupAlertDialogWindow()
        }.also {
            isCancelable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDialogInfoAlertBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped here so the view hierarchy is not held after the view is destroyed while the
        // fragment may live on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    companion object {
        const val TAG = "InfoAlertDialogFragment"
    }
}
