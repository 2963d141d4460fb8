/*
 * Shows a reset prompt as a dialog with a title (optionally with an icon above it), an optional
 * description, start-over and reset buttons and an optional cancel button. Builder packs texts and
 * flags into a parcelable Params stored in the fragment arguments, and sets click callbacks as
 * plain properties. onCreateDialog reads Params to set cancel behaviour and a bare window,
 * onCreateView inflates the binding, onViewCreated fills the views and onStart sizes the window.
 * Every button and the back key dismiss the dialog first and then run their callback.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.app.Dialog
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.cameraui.databinding.CameraResetDialogBinding
import com.fenriro.sdk.core.ui.alert.AlertDialogTitleData
import kotlinx.parcelize.Parcelize

class CameraResetDialogFragment : DialogFragment() {

    companion object {

        const val TAG = "CameraResetDialogFragment"
        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"
        /**
         * Share of the screen width the window takes; on a 1080 px wide display this gives 918 px.
         */
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 85
        /**
         * Icon id meaning no icon, so the title is shown as text only.
         */
        private const val NO_RESOURCE = 0

        /**
         * Private, so instances come only from Builder.build, which guarantees the arguments hold
         * a Params.
         */
        private fun newInstance(
            alertParams: Params,
        ): CameraResetDialogFragment = CameraResetDialogFragment().apply {

            arguments = bundleOf(
                EXTRA_ALERT_PARAMS to alertParams
            )
        }
    }

    /**
     * Parcelable so it can live in the arguments bundle.
     */
    @Parcelize
    private data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val startOverButtonText: String,
        val resetButtonText: String,
        val cancelButtonText: String?
    ) : Parcelable

    /**
     * First read in onCreateDialog; throws if the arguments lack Params under EXTRA_ALERT_PARAMS.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<Params>(EXTRA_ALERT_PARAMS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: CameraResetDialogBinding? = null
    private val binding: CameraResetDialogBinding get() = _binding!!

    /**
     * All four default to no-ops; Builder sets the first three, while doOnBack can only be
     * assigned directly on the fragment.
     */
    var doOnStartOver: () -> Unit = {}
    var doOnReset: () -> Unit = {}
    var doOnCancel: () -> Unit = {}
    var doOnBack: () -> Unit = {}

    /**
     * Clicking dismisses the dialog before running the listener.
     */
    private fun TextView.applyTo(
        text: String,
        listener: () -> Unit = {},
    ) {
        this.text = text
        setOnClickListener {
            dismiss()
            listener.invoke()
        }
    }

    private fun initViews() = with(params) {
        titleData.run {
            binding.alertTitleText.text = title
            // An icon id of 0 leaves the title without a drawable; any other id is drawn above the
            // text.
            if (iconResId.takeIf { it != NO_RESOURCE } != null) {
                binding.alertTitleText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(requireContext(), iconResId),
                    null,
                    null
                )
            }
        }

        // An empty description hides the view entirely instead of leaving a blank gap.
        binding.alertDescriptionText.visibility = if (description.isNotEmpty()) View.VISIBLE else View.GONE
        binding.alertDescriptionText.text = description

        // The callback's current value is captured here, so reassigning doOnStartOver after the
        // view is created does not change the click.
        binding.alertStartOverButton.applyTo(
            startOverButtonText,
            doOnStartOver
        )
        binding.alertResetButton.applyTo(
            resetButtonText,
            doOnReset
        )
        // A null text removes the cancel button; an empty string still shows it.
        if (cancelButtonText != null) {
            binding.alertCancelButton.applyTo(
                cancelButtonText,
                doOnCancel
            )
        } else {
            binding.alertCancelButton.visibility = View.GONE
        }
    }

    /**
     * For 85 on a 1080 px display: 0.85 * 1080 = 918.0, truncated to 918; the height wraps the
     * content. Nothing happens if there is no dialog or window.
     */
    private fun setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val percentWidth = dm.widthPixels * percent

        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupAlertDialogWindow(window: Window) {
        // A fully transparent background lets the layout's own background and corners show.
        window.setBackgroundDrawable(ColorDrawable(0))
        // Must run before the dialog gets its content view, which is why it happens here in
        // onCreateDialog.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press is handled here without calling super, so it always dismisses and runs
        // doOnBack, whatever isCancelable says.
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
                doOnBack.invoke()
            }
        }
        // Builder has no setter for this, so it is always false when built through Builder.
        dialog.setCancelable(params.isCancelable)
        dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
        dialog.window?.let(::setupAlertDialogWindow)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CameraResetDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, reapplying the width once the window exists.
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Only the title data is required; every other field has a default.
     */
    class Builder {
        private lateinit var titleData: AlertDialogTitleData
        private var isCancelable = false
        private var screenWidthPercent = DEFAULT_SCREEN_WIDTH_PERCENT
        private var description = ""
        private var startOverButtonText = ""
        private var resetButtonText = ""
        private var cancelButtonText: String? = null
        private var isCanceledOnTouchOutside = true
        private var startOverListener: () -> Unit = {}
        private var resetListener: () -> Unit = {}
        private var cancelListener: () -> Unit = {}

        fun setTitleData(titleData: AlertDialogTitleData) = apply {
            this.titleData = titleData
        }

        fun setCancelButtonText(
            cancelButtonText: String?,
            listener: () -> Unit = {},
        ) = apply {
            this.cancelButtonText = cancelButtonText
            this.cancelListener = listener
        }

        fun setCanceledOnTouchOutside(cancelable: Boolean) = apply {
            this.isCanceledOnTouchOutside = cancelable
        }

        fun setDescription(description: String) = apply {
            this.description = description
        }

        fun setResetButtonText(
            buttonText: String,
            listener: () -> Unit = {},
        ) = apply {
            this.resetButtonText = buttonText
            this.resetListener = listener
        }

        fun setStartOverButtonText(
            buttonText: String,
            listener: () -> Unit = {},
        ) = apply {
            this.startOverButtonText = buttonText
            this.startOverListener = listener
        }

        fun build(): CameraResetDialogFragment {

            // build throws IllegalStateException when setTitleData was never called.
            check(::titleData.isInitialized) { "Title data must be set" }

            val params = Params(
                isCancelable = isCancelable,
                isCanceledOnTouchOutside = isCanceledOnTouchOutside,
                screenWidthPercent = screenWidthPercent,
                titleData = titleData,
                description = description,
                startOverButtonText = startOverButtonText,
                resetButtonText = resetButtonText,
                cancelButtonText = cancelButtonText,
            )
            // Callbacks are assigned on the instance rather than stored in the arguments bundle.
            return CameraResetDialogFragment.newInstance(params).apply {
                doOnStartOver = startOverListener
                doOnReset = resetListener
                doOnCancel = cancelListener
            }
        }

    }
}
